// A bank policy, C++ flavour: a variable of every kind and two rules.
policy Bank;

package account.h;

var limit: int = 1000;
var total: int = 0;
var blocked: set of std::string = { "mallory", "eve" };
var names: pattern = "[a-z]+";
var history: int[] = [ 0, 0 ];

// Withdrawals stay under the limit, never by a blocked owner, and are added up.
rule Account: void Account::withdraw(int amount)
    cond { amount <= limit && !(blocked includes mplTarget.owner()) }
    effects { total = total + amount; history[0] = amount if amount > 10; }

// A free function: only lower-case names may be registered; long ones are blocked from then on.
rule none: void registerOwner(std::string owner)
    cond { names includes owner }
    effects { blocked = blocked union e2s(owner) if owner.length() > 8; }
