/*
 * MPL, C++ flavour. The trees built here are read by FirstPassHandlerCPP, SemanticPassHandlerCPP
 * and AspectCPPPrinter by token number, so the numbers come from TokenTypesCPP (imports/).
 */
grammar MPLCPP;

options {
	output = AST;
	tokenVocab = TokenTypesCPP;
}

tokens {
	POLICY; NAME; IMPORT; PACKAGE; PKGSPEC; VARBLOCK; VAR; TYPE; RULEBLOCK; RULESPEC; RULEDEF;
	METHODSIG; METHODRETTYPE; METHODNAME; ARG; CONDITIONBLOCK; PREEFFECTBLOCK; POSTEFFECTBLOCK;
	EFFECT; EFFECTEXPR; EFFECTCONDITIONS; EQUALITY; RELATIONAL; MULTIPLICATIVE; ADDITIVE; RHS; LHS;
	IDSUFFIX; SET; LIST; E2S;
}

@header {
package mpl.frontend;
}

@lexer::header {
package mpl.frontend;
}

@members {
	// A syntax error ends the parse instead of being recovered from.
	@Override
	public void reportError(RecognitionException re) {
		throw new RuntimeException(getErrorHeader(re) + " " + getErrorMessage(re, getTokenNames()));
	}
}

@lexer::members {
	@Override
	public void reportError(RecognitionException re) {
		throw new RuntimeException(getErrorHeader(re) + " " + getErrorMessage(re, getTokenNames()));
	}
}

aspectModel
	:	policyName importDecl* packageBlock varBlock ruleBlock EOF
		-> ^(POLICY policyName importDecl* packageBlock varBlock ruleBlock)
	;

policyName
	:	'policy' Identifier ';' -> ^(NAME Identifier)
	;

importDecl
	:	'import' Identifier (',' Identifier)* ';' -> ^(IMPORT Identifier+)
	;

packageBlock
	:	packageDecl* -> ^(PACKAGE packageDecl*)
	;

packageDecl
	:	'package' packageToken+ ';' -> ^(PKGSPEC packageToken+)
	;

// <vector>, account.h, lib/account.h: every token is kept, and joined again without spaces.
packageToken
	:	Identifier | '<' | '>' | '.' | '/'
	;

varBlock
	:	varDecl* -> ^(VARBLOCK varDecl*)
	;

varDecl
	:	'var' Identifier ':' varType ('=' varValue)? ';' -> ^(VAR Identifier varType varValue?)
	;

varType
	:	'set' 'of' cppTypeName -> ^(TYPE ^(SET cppTypeName))
	|	'pattern' -> ^(TYPE 'pattern')
	|	cppTypeName ( dims -> ^(TYPE ^(LIST cppTypeName dims)) | -> ^(TYPE cppTypeName) )
	;

cppTypeName
	:	Identifier ('::' Identifier)* ('*' | '&')*
	;

dims
	:	('[' ']')+
	;

varValue
	:	literal
	|	'{' (literal (',' literal)*)? '}' -> ^(SET literal*)
	|	listValue
	;

listValue
	:	'[' listElement (',' listElement)* ']' -> ^(LIST listElement+)
	;

listElement
	:	literal
	|	listValue
	;

literal
	:	Identifier
	|	DecimalLiteral
	|	HexLiteral
	|	OctalLiteral
	|	FloatingPointLiteral
	|	StringLiteral
	;

ruleBlock
	:	ruleDecl* -> ^(RULEBLOCK ruleDecl*)
	;

ruleDecl
	:	'rule' (Identifier | 'none') ':' 'static'? methodSig conditionBlock preEffectBlock? postEffectBlock
		-> ^(RULESPEC ^(RULEDEF Identifier? 'none'? 'static'? methodSig) conditionBlock preEffectBlock? postEffectBlock)
	;

// The types are optional here and required in the rewrite: a missing one is reported as an
// invalid type.
methodSig
	:	javaType? methodName '(' arguments? ')'
		-> ^(METHODSIG ^(METHODRETTYPE javaType) ^(METHODNAME methodName) arguments?)
	;

methodName
	:	(Identifier '::')* (Identifier | 'new')
	;

arguments
	:	argument (',' argument)*
	;

argument
	:	javaType? Identifier -> ^(ARG javaType Identifier)
	|	'..'
	;

javaType
	:	typeName -> ^(LIST typeName)
	;

typeName
	:	cppTypeName ('[' ']')*
	;

conditionBlock
	:	'cond' '{' blockBody '}' -> ^(CONDITIONBLOCK blockBody)
	;

blockBody
	:	'none'
	|	expression
	;

preEffectBlock
	:	'pre' '{' effectBody '}' -> ^(PREEFFECTBLOCK effectBody)
	;

postEffectBlock
	:	'effects' '{' effectBody '}' -> ^(POSTEFFECTBLOCK effectBody)
	;

effectBody
	:	'none'
	|	effect+
	;

effect
	:	Identifier effectIndex* '=' effectExpression effectCondition? ';'
		-> ^(EFFECT Identifier effectIndex* effectExpression effectCondition?)
	;

effectIndex
	:	'[' expression ']' -> ^(IDSUFFIX expression)
	;

effectExpression
	:	expression -> ^(EFFECTEXPR expression)
	;

effectCondition
	:	'if' expression -> ^(EFFECTCONDITIONS expression)
	;

// Flat at the top; every level below builds its node even with one operand.
expression
	:	relational (('&&' | '||' | '==' | '!=') relational)*
	;

relational
	:	relationalOperands -> ^(RELATIONAL relationalOperands)
	;

relationalOperands
	:	additive (('<' | '>' | '<=' | '>=' | 'includes') additive)*
	;

additive
	:	additiveOperands -> ^(ADDITIVE additiveOperands)
	;

additiveOperands
	:	multiplicative (('+' | '-') multiplicative)*
	;

multiplicative
	:	multiplicativeOperands -> ^(MULTIPLICATIVE multiplicativeOperands)
	;

multiplicativeOperands
	:	unary (('*' | '/' | '%' | 'union' | 'intersect' | 'subtract') unary)*
	;

unary
	:	unaryOperand -> ^(RHS unaryOperand)
	;

unaryOperand
	:	('!' | '-')* primary
	;

primary
	:	'e2s' '(' primaryTokens ')' -> ^(E2S primaryTokens)
	|	primaryTokens -> ^(LHS primaryTokens)
	;

primaryTokens
	:	atom selector*
	;

atom
	:	'(' expression ')'
	|	'new' Identifier ('::' Identifier)* callArguments
	|	literal callArguments?
	;

selector
	:	('.' | '->' | '::') Identifier callArguments?
	|	'[' expression ']' -> ^(IDSUFFIX expression)
	;

callArguments
	:	'(' (expression (',' expression)*)? ')'
	;

Identifier
	:	Letter (Letter | JavaIDDigit)*
	;

FloatingPointLiteral
	:	('0'..'9')+ '.' ('0'..'9')* Exponent? FloatTypeSuffix?
	|	'.' ('0'..'9')+ Exponent? FloatTypeSuffix?
	|	('0'..'9')+ Exponent FloatTypeSuffix?
	|	('0'..'9')+ FloatTypeSuffix
	;

StringLiteral
	:	'"' (EscapeSequence | ~('\\' | '"'))* '"'
	;

DecimalLiteral
	:	('0' | '1'..'9' '0'..'9'*) IntegerTypeSuffix?
	;

OctalLiteral
	:	'0' ('0'..'7')+ IntegerTypeSuffix?
	;

HexLiteral
	:	'0' ('x' | 'X') HexDigit+ IntegerTypeSuffix?
	;

fragment HexDigit
	:	'0'..'9' | 'a'..'f' | 'A'..'F'
	;

fragment IntegerTypeSuffix
	:	'l' | 'L'
	;

fragment Exponent
	:	('e' | 'E') ('+' | '-')? ('0'..'9')+
	;

fragment FloatTypeSuffix
	:	'f' | 'F' | 'd' | 'D'
	;

fragment EscapeSequence
	:	'\\' ('b' | 't' | 'n' | 'f' | 'r' | '"' | '\'' | '\\')
	|	UnicodeEscape
	|	OctalEscape
	;

fragment UnicodeEscape
	:	'\\' 'u' HexDigit HexDigit HexDigit HexDigit
	;

fragment OctalEscape
	:	'\\' ('0'..'3') ('0'..'7') ('0'..'7')
	|	'\\' ('0'..'7') ('0'..'7')
	|	'\\' ('0'..'7')
	;

fragment Letter
	:	'$' | '_' | 'A'..'Z' | 'a'..'z'
	;

fragment JavaIDDigit
	:	'0'..'9'
	;

COMMENT
	:	'/*' (options {greedy = false;} : .)* '*/' { $channel = HIDDEN; }
	;

LINE_COMMENT
	:	'//' ~('\n' | '\r')* { $channel = HIDDEN; }
	;

WS
	:	(' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; }
	;
