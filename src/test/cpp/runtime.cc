// Uses each member of the C++ runtime headers that AspectCPPPrinter emits; exits 1 on a wrong
// result. With an argument it runs the default shutdown instead.
#include <string>
#include "mpl/list.h"
#include "mpl/pattern.h"
#include "mpl/set.h"
#include "mpl/shutdown.h"

static int failures = 0;

static void check(bool ok, const char *what) {
	if (!ok) {
		std::cerr << "wrong: " << what << std::endl;
		failures++;
	}
}

int main(int argc, char **) {
	if (argc > 1) {
		mpl::shutdown *mplExit = new mpl::simpleShutdown();
		mplExit->execute();
		return 0;
	}

	mpl::set<std::string> s;
	s = s.opUnion("a");
	s = s.opUnion(mpl::e2s(std::string("b")));
	check(s.contains("a") && s.contains("b") && !s.contains("c"), "opUnion");
	mpl::set<std::string> b = mpl::e2s(std::string("b"));
	check(s.intersect(b).contains("b") && !s.intersect(b).contains("a"), "intersect of a set");
	check(s.intersect("a").contains("a") && !s.intersect("c").contains("c"), "intersect of an element");
	check(!s.subtract(b).contains("b") && s.subtract(b).contains("a"), "subtract of a set");
	check(!s.subtract("a").contains("a") && s.subtract("a").contains("b"), "subtract of an element");
	check(s.contains("a") && s.contains("b"), "operations leave the receiver unchanged");
	check(s.contains(b) && s.contains(mpl::set<std::string>()) && !b.contains(s), "contains of a set");

	mpl::list<int> l;
	l = l.add(1);
	l = l.add(2);
	l[0] = 5;
	check(l[0] == 5 && l[1] == 2, "list add and index");

	mpl::pattern p;
	p = mpl::pattern("[a-z]+");
	check(p.matcher("abc").matches() && !p.matcher("abc1").matches(), "pattern matches the whole text");
	return failures == 0 ? 0 : 1;
}
