/*
 * Gives integer ids to the token and tree-node kinds of the C++ variant of the grammar, from lexer
 * kinds such as Identifier and HexLiteral to structural nodes such as VARBLOCK, RULEDEF and
 * POSTEFFECTBLOCK. The ids run from 4 to 52 with no repeats. Names match TokenTypesJava, and ids 4
 * to 10 agree with it.
 */
package mpl.frontend;

public interface TokenTypesCPP {
    public static final int ADDITIVE = 28;
    public static final int ARG = 18;
    public static final int COMMENT = 50;
    public static final int CONDITIONBLOCK = 19;
    public static final int DecimalLiteral = 38;
    public static final int E2S = 34;
    public static final int EFFECT = 22;
    public static final int EFFECTCONDITIONS = 24;
    public static final int EFFECTEXPR = 23;
    public static final int EQUALITY = 25;
    public static final int EscapeSequence = 45;
    public static final int Exponent = 43;
    public static final int FloatingPointLiteral = 36;
    public static final int FloatTypeSuffix = 44;
    public static final int HexDigit = 41;
    public static final int HexLiteral = 40;
    public static final int Identifier = 35;
    public static final int IDSUFFIX = 31;
    public static final int IMPORT = 6;
    public static final int IntegerTypeSuffix = 42;
    public static final int JavaIDDigit = 49;
    public static final int Letter = 48;
    public static final int LHS = 30;
    public static final int LINE_COMMENT = 51;
    public static final int LIST = 33;
    public static final int METHODNAME = 17;
    public static final int METHODRETTYPE = 16;
    public static final int METHODSIG = 15;
    public static final int MULTIPLICATIVE = 27;
    public static final int NAME = 5;
    public static final int OctalEscape = 47;
    public static final int OctalLiteral = 39;
    public static final int PACKAGE = 7;
    public static final int PKGSPEC = 8;
    public static final int POLICY = 4;
    /**
     * SemanticPassHandlerCPP passes this id to its superclass.
     */
    public static final int POSTEFFECTBLOCK = 21;
    public static final int PREEFFECTBLOCK = 20;
    public static final int RELATIONAL = 26;
    public static final int RHS = 29;
    public static final int RULEBLOCK = 12;
    public static final int RULEDEF = 14;
    public static final int RULESPEC = 13;
    public static final int SET = 32;
    public static final int StringLiteral = 37;
    /**
     * TYPE has no Java counterpart, which is why every id from 11 up here sits one above the Java
     * value of the same name.
     */
    public static final int TYPE = 11;
    public static final int UnicodeEscape = 46;
    public static final int VAR = 10;
    public static final int VARBLOCK = 9;
    public static final int WS = 52;
}
