// Pattern variable of a policy (var names: pattern = "[a-z]+"), used as in Java:
// names.matcher(s).matches() is true when the regular expression matches the whole of s.
#ifndef MPL_PATTERN_H
#define MPL_PATTERN_H

#include <regex>
#include <string>

namespace mpl {

class matcher {
public:
	matcher(const std::regex &expression, const std::string &text)
		: expression(expression), text(text) {}

	bool matches() const {
		return std::regex_match(text, expression);
	}

private:
	std::regex expression;
	std::string text;
};

class pattern {
public:
	pattern() {}

	pattern(const std::string &expression) : expression(expression) {}

	mpl::matcher matcher(const std::string &text) const {
		return mpl::matcher(expression, text);
	}

private:
	std::regex expression;
};

}

#endif
