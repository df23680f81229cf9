// SGL: the graph query language. A program is a query (one or more step chains, joined through
// ?-variables) or a list of add/remove actions, optionally preceded by let-bindings:
//
//   let app = library(coord2: 'app') in app depends_on* count
//   method(method_name: regex 'par.*') ?m called_by ?caller, ?m calls(at: 12) ?callee
//   add library('java', 'g', 'a', '1.0') depends_on library('java', 'g', 'b', '2.0')
//
// The rules and their order match the committed SGLBaseVisitor/SGLBaseListener.
grammar SGL;

program     : bindings? (actions | patterns) EOF ;
binding     : variable '=' step ;
bindings    : LET binding (',' binding)* IN ;
// A chain of steps separated by whitespace; a name starting with '?' is a pattern variable.
// The closing ')' sits in stepsOrArgs and step has two alternatives so that input ending early
// is reported as "mismatched input '<EOF>'", which SGL.isIncompleteInput recognises.
step        : (IDENT args? | VARIABLE args?) step? ;
patterns    : step (',' step)* ;
args        : '(' stepsOrArgs ;
arg         : wildcard | predicate ;
stepsOrArgs : ')' | stepOrArg (',' stepOrArg)* ')' ;
stepOrArg   : kwarg | arg | step ;
kwarg       : IDENT ':' (arg | step) ;
// $n stands for the n-th value (from 0) handed to SGL.parse
templateVar : '$' INT ;
value       : STRING | '-'? INT | templateVar ;
wildcard    : '_' ;
variable    : IDENT ;
predicate   : NEG predicate
            | predicate AND predicate
            | predicate OR predicate
            | op=('<' | '<=' | '>' | '>=') value
            | REGEX value
            | WITHIN '(' (value (',' value)*)? ')'
            | '(' predicate ')'
            | value
            ;
actions     : action (',' action)* ;
action      : (ADD | REMOVE) step ;

LET      : 'let' ;
IN       : 'in' ;
NEG      : 'neg' ;
AND      : 'and' ;
OR       : 'or' ;
REGEX    : 'regex' ;
WITHIN   : 'within' ;
ADD      : 'add' ;
REMOVE   : 'remove' ;
// a trailing '*' names the transitive form of an edge step
IDENT    : [a-zA-Z_] [a-zA-Z0-9_]* '*'? ;
VARIABLE : '?' [a-zA-Z_] [a-zA-Z0-9_]* ;
INT      : [0-9]+ ;
STRING   : '\'' ( '\\' . | ~['\\] )* '\'' ;
WS       : [ \t\r\n]+ -> skip ;
