/*
 * Tokens of JavaScript (ECMAScript 2020 and a little later) for the latte analysis.
 * Comments, white space and line ends go to the hidden channel; the parser's base class reads
 * the line ends back for automatic semicolon insertion. A slash starts a regular expression only
 * where the lexer base class says an operand may start. Template literals are lexed in their own
 * mode; their ${...} parts go back to the default mode, so the parser sees the expressions in them.
 */
lexer grammar JavaScriptLexer;

options { superClass = JavaScriptLexerBase; }

// a closing brace that ends a template's ${...} part
tokens { TemplateCloseBrace }

HashBangLine            : {this.atStartOfInput()}? '#!' ~[\r\n\u2028\u2029]*;
MultiLineComment        : '/*' .*? '*/'                         -> channel(HIDDEN);
SingleLineComment       : '//' ~[\r\n\u2028\u2029]*             -> channel(HIDDEN);
RegularExpressionLiteral: {this.isRegexPossible()}? '/' RegexFirstChar RegexChar* '/' IdentifierPart*;

OpenBracket             : '[';
CloseBracket            : ']';
OpenParen               : '(';
CloseParen              : ')';
OpenBrace               : '{' {this.openBrace();};
CloseBrace              : '}' {this.closeBrace();};
SemiColon               : ';';
Comma                   : ',';
Assign                  : '=';
QuestionMark            : '?';
QuestionMarkDot         : '?.' {!this.nextIsDigit()}?;
Colon                   : ':';
Ellipsis                : '...';
Dot                     : '.';
PlusPlus                : '++';
MinusMinus              : '--';
Plus                    : '+';
Minus                   : '-';
BitNot                  : '~';
Not                     : '!';
Multiply                : '*';
Divide                  : '/';
Modulus                 : '%';
Power                   : '**';
NullCoalesce            : '??';
Hashtag                 : '#';
RightShiftArithmetic    : '>>';
LeftShiftArithmetic     : '<<';
RightShiftLogical       : '>>>';
LessThan                : '<';
MoreThan                : '>';
LessThanEquals          : '<=';
GreaterThanEquals       : '>=';
Equals_                 : '==';
NotEquals               : '!=';
IdentityEquals          : '===';
IdentityNotEquals       : '!==';
BitAnd                  : '&';
BitXOr                  : '^';
BitOr                   : '|';
And                     : '&&';
Or                      : '||';
MultiplyAssign          : '*=';
DivideAssign            : '/=';
ModulusAssign           : '%=';
PlusAssign              : '+=';
MinusAssign             : '-=';
LeftShiftArithmeticAssign  : '<<=';
RightShiftArithmeticAssign : '>>=';
RightShiftLogicalAssign : '>>>=';
BitAndAssign            : '&=';
BitXorAssign            : '^=';
BitOrAssign             : '|=';
PowerAssign             : '**=';
AndAssign               : '&&=';
OrAssign                : '||=';
NullishCoalescingAssign : '??=';
ARROW                   : '=>';

NullLiteral             : 'null';
BooleanLiteral          : 'true' | 'false';

DecimalLiteral          : DecimalIntegerLiteral '.' DecimalDigits? ExponentPart?
                        | '.' DecimalDigits ExponentPart?
                        | DecimalIntegerLiteral ExponentPart?
                        ;
HexIntegerLiteral       : '0' [xX] HexDigit ('_'? HexDigit)*;
OctalIntegerLiteral     : '0' [0-7]+;
OctalIntegerLiteral2    : '0' [oO] [0-7] ('_'? [0-7])*;
BinaryIntegerLiteral    : '0' [bB] [01] ('_'? [01])*;

BigHexIntegerLiteral    : '0' [xX] HexDigit ('_'? HexDigit)* 'n';
BigOctalIntegerLiteral  : '0' [oO] [0-7] ('_'? [0-7])* 'n';
BigBinaryIntegerLiteral : '0' [bB] [01] ('_'? [01])* 'n';
BigDecimalIntegerLiteral: DecimalIntegerLiteral 'n';

// keywords
Break                   : 'break';
Do                      : 'do';
Instanceof              : 'instanceof';
Typeof                  : 'typeof';
Case                    : 'case';
Else                    : 'else';
New                     : 'new';
Var                     : 'var';
Catch                   : 'catch';
Finally                 : 'finally';
Return                  : 'return';
Void                    : 'void';
Continue                : 'continue';
For                     : 'for';
Switch                  : 'switch';
While                   : 'while';
Debugger                : 'debugger';
Function_               : 'function';
This                    : 'this';
With                    : 'with';
Default                 : 'default';
If                      : 'if';
Throw                   : 'throw';
Delete                  : 'delete';
In                      : 'in';
Try                     : 'try';
Class                   : 'class';
Enum                    : 'enum';
Extends                 : 'extends';
Super                   : 'super';
Const                   : 'const';
Export                  : 'export';
Import                  : 'import';

// words that are keywords only in some places; the parser also takes them as names
Async                   : 'async';
Await                   : 'await';
Yield                   : 'yield';
Let                     : 'let';
Static                  : 'static';
As                      : 'as';
From                    : 'from';
Of                      : 'of';
Get                     : 'get';
Set                     : 'set';

// reserved in strict mode
Implements              : 'implements';
Private                 : 'private';
Public                  : 'public';
Interface               : 'interface';
Package                 : 'package';
Protected               : 'protected';

Identifier              : IdentifierStart IdentifierPart*;

StringLiteral           : '"' DoubleStringCharacter* '"'
                        | '\'' SingleStringCharacter* '\''
                        ;

BackTick                : '`' -> pushMode(TEMPLATE);

WhiteSpaces             : [\t\u000B\u000C\u0020\u00A0\uFEFF\u1680\u2000-\u200A\u202F\u205F\u3000]+ -> channel(HIDDEN);
LineTerminator          : [\r\n\u2028\u2029]                    -> channel(HIDDEN);

fragment DoubleStringCharacter
    : ~["\\\r\n]
    | '\\' '\r\n'
    | '\\' .
    ;
fragment SingleStringCharacter
    : ~['\\\r\n]
    | '\\' '\r\n'
    | '\\' .
    ;

fragment HexDigit              : [0-9a-fA-F];
fragment DecimalIntegerLiteral : '0' | [1-9] ('_'? [0-9])*;
fragment DecimalDigits         : [0-9] ('_'? [0-9])*;
fragment ExponentPart          : [eE] [+-]? DecimalDigits;

fragment IdentifierStart
    : [\p{L}\p{Nl}$_]
    | '\\' 'u' HexDigit HexDigit HexDigit HexDigit
    | '\\' 'u' '{' HexDigit+ '}'
    ;
fragment IdentifierPart
    : IdentifierStart
    | [\p{Mn}\p{Mc}\p{Nd}\p{Pc}\u200C\u200D]
    ;

fragment RegexFirstChar
    : ~[*\r\n\u2028\u2029\\/[]
    | RegexBackslashSequence
    | '[' RegexClassChar* ']'
    ;
fragment RegexChar
    : ~[\r\n\u2028\u2029\\/[]
    | RegexBackslashSequence
    | '[' RegexClassChar* ']'
    ;
fragment RegexClassChar
    : ~[\r\n\u2028\u2029\]\\]
    | RegexBackslashSequence
    ;
fragment RegexBackslashSequence
    : '\\' ~[\r\n\u2028\u2029]
    ;

// inside a template: text, and ${ which goes back to the default mode until its closing brace
mode TEMPLATE;

BackTickInside          : '`' -> type(BackTick), popMode;
TemplateStringStartExpression : '${' {this.openTemplateExpression();} -> pushMode(DEFAULT_MODE);
TemplateStringAtom      : (~[`\\$] | '\\' .)+
                        | '$'
                        ;
