// List variable of a policy (var history: int[]). add returns a new list one element longer and
// leaves the receiver unchanged.
#ifndef MPL_LIST_H
#define MPL_LIST_H

#include <cstddef>
#include <vector>

namespace mpl {

template <typename T>
class list {
public:
	list add(const T &element) const {
		list ret(*this);
		ret.elements.push_back(element);
		return ret;
	}

	T &operator[](std::size_t index) {
		return elements[index];
	}

	const T &operator[](std::size_t index) const {
		return elements[index];
	}

private:
	std::vector<T> elements;
};

}

#endif
