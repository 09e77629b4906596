// Set of events: the C++ counterpart of mpl.MPLSet. opUnion (union is a C++ keyword), intersect
// and subtract return new sets and leave the receiver and argument unchanged.
#ifndef MPL_SET_H
#define MPL_SET_H

#include <set>

namespace mpl {

template <typename T>
class set {
public:
	set opUnion(const T &event) const {
		set ret(*this);
		ret.events.insert(event);
		return ret;
	}

	set opUnion(const set &p) const {
		set ret(*this);
		ret.events.insert(p.events.begin(), p.events.end());
		return ret;
	}

	set intersect(const T &event) const {
		set ret;
		if (contains(event))
			ret.events.insert(event);
		return ret;
	}

	set intersect(const set &p) const {
		set ret;
		for (typename std::set<T>::const_iterator it = p.events.begin(); it != p.events.end(); ++it)
			if (contains(*it))
				ret.events.insert(*it);
		return ret;
	}

	set subtract(const T &event) const {
		set ret(*this);
		ret.events.erase(event);
		return ret;
	}

	set subtract(const set &p) const {
		set ret(*this);
		for (typename std::set<T>::const_iterator it = p.events.begin(); it != p.events.end(); ++it)
			ret.events.erase(*it);
		return ret;
	}

	bool contains(const T &event) const {
		return events.count(event) > 0;
	}

	// True when every element of p is in this set, so also when p is empty.
	bool contains(const set &p) const {
		for (typename std::set<T>::const_iterator it = p.events.begin(); it != p.events.end(); ++it)
			if (!contains(*it))
				return false;
		return true;
	}

private:
	std::set<T> events;
};

// A set holding the one event given.
template <typename T>
set<T> e2s(const T &event) {
	return set<T>().opUnion(event);
}

}

#endif
