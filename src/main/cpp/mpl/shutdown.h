// Action taken on a policy violation: the C++ counterpart of mpl.MPLShutdown and
// mpl.MPLSimpleShutdown. MPLc takes the class to create from -shutdown.
#ifndef MPL_SHUTDOWN_H
#define MPL_SHUTDOWN_H

#include <cstdlib>
#include <iostream>

namespace mpl {

class shutdown {
public:
	virtual ~shutdown() {}
	virtual void execute() = 0;
};

class simpleShutdown : public shutdown {
public:
	// Exits with status 1, so the caller never regains control.
	void execute() {
		std::cerr << "MPL Policy violation found. Program terminated." << std::endl;
		std::exit(1);
	}
};

}

#endif
