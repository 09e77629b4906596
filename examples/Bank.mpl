// A bank policy, Java flavour: a variable of every kind and two rules.
policy Bank;

package java.util.*;

var limit: int = 1000;
var total: int = 0;
var blocked: set of String = { "mallory", "eve" };
var names: pattern = "[a-z]+";
var history: int[] = [ 0, 0 ];

// Withdrawals stay under the limit, never by a blocked owner, and are added up.
rule Account: void withdraw(int amount)
    cond { amount <= limit && !(blocked includes mplTarget.owner()) }
    effects { total = total + amount; history[0] = amount if amount > 10; }

// An account is opened only for a lower-case name; the owner is blocked from then on.
rule Account: Account new(String owner)
    cond { names includes owner }
    effects { blocked = blocked union e2s(owner) if owner.length() > 8; }
