/*
 * Syntax of JavaScript (ECMAScript 2020 and a little later) for the latte analysis: scripts and
 * modules, classes, arrow and async functions, destructuring, optional chaining. Automatic
 * semicolon insertion is done by the predicates of `eos` and the no-line-end checks of the base
 * class.
 */
parser grammar JavaScriptParser;

options {
    tokenVocab = JavaScriptLexer;
    superClass = JavaScriptParserBase;
}

program
    : HashBangLine? sourceElements? EOF
    ;

sourceElement
    : statement
    ;

statement
    : block
    | variableStatement
    | importStatement
    | exportStatement
    | emptyStatement
    | classDeclaration
    | functionDeclaration
    | expressionStatement
    | ifStatement
    | iterationStatement
    | continueStatement
    | breakStatement
    | returnStatement
    | yieldStatement
    | withStatement
    | labelledStatement
    | switchStatement
    | throwStatement
    | tryStatement
    | debuggerStatement
    ;

block
    : '{' statementList? '}'
    ;

statementList
    : statement+
    ;

importStatement
    : Import importFromBlock
    ;

importFromBlock
    : importDefault? (importNamespace | moduleItems) importFrom eos
    | StringLiteral eos
    ;

moduleItems
    : '{' (aliasName ',')* (aliasName ','?)? '}'
    ;

importDefault
    : aliasName ','
    ;

importNamespace
    : ('*' | identifierName) (As identifierName)?
    ;

importFrom
    : From StringLiteral
    ;

aliasName
    : identifierName (As identifierName)?
    ;

exportStatement
    : Export (exportFromBlock | declaration) eos        # ExportDeclaration
    | Export Default singleExpression eos               # ExportDefaultDeclaration
    ;

exportFromBlock
    : importNamespace importFrom eos
    | moduleItems importFrom? eos
    ;

declaration
    : variableStatement
    | classDeclaration
    | functionDeclaration
    ;

variableStatement
    : variableDeclarationList eos
    ;

variableDeclarationList
    : varModifier variableDeclaration (',' variableDeclaration)*
    ;

variableDeclaration
    : assignable ('=' singleExpression)?
    ;

emptyStatement
    : SemiColon
    ;

expressionStatement
    : {this.notOpenBraceAndNotFunction()}? expressionSequence eos
    ;

ifStatement
    : If '(' expressionSequence ')' statement (Else statement)?
    ;

iterationStatement
    : Do statement While '(' expressionSequence ')' eos                                        # DoStatement
    | While '(' expressionSequence ')' statement                                               # WhileStatement
    | For '(' (expressionSequence | variableDeclarationList)? ';' expressionSequence? ';' expressionSequence? ')' statement # ForStatement
    | For '(' (singleExpression | variableDeclarationList) In expressionSequence ')' statement  # ForInStatement
    | For Await? '(' (singleExpression | variableDeclarationList) Of expressionSequence ')' statement # ForOfStatement
    ;

varModifier
    : Var
    | let
    | Const
    ;

continueStatement
    : Continue ({this.notLineTerminator()}? identifier)? eos
    ;

breakStatement
    : Break ({this.notLineTerminator()}? identifier)? eos
    ;

returnStatement
    : Return ({this.notLineTerminator()}? expressionSequence)? eos
    ;

yieldStatement
    : Yield ({this.notLineTerminator()}? expressionSequence)? eos
    ;

withStatement
    : With '(' expressionSequence ')' statement
    ;

switchStatement
    : Switch '(' expressionSequence ')' caseBlock
    ;

caseBlock
    : '{' caseClauses? (defaultClause caseClauses?)? '}'
    ;

caseClauses
    : caseClause+
    ;

caseClause
    : Case expressionSequence ':' statementList?
    ;

defaultClause
    : Default ':' statementList?
    ;

labelledStatement
    : identifier ':' statement
    ;

throwStatement
    : Throw {this.notLineTerminator()}? expressionSequence eos
    ;

tryStatement
    : Try block (catchProduction finallyProduction? | finallyProduction)
    ;

catchProduction
    : Catch ('(' assignable? ')')? block
    ;

finallyProduction
    : Finally block
    ;

debuggerStatement
    : Debugger eos
    ;

functionDeclaration
    : Async? Function_ '*'? identifier '(' formalParameterList? ')' functionBody
    ;

classDeclaration
    : Class identifier classTail
    ;

classTail
    : (Extends singleExpression)? '{' classElement* '}'
    ;

classElement
    : (Static | Async)* methodDefinition
    | Static? '#'? propertyName ('=' singleExpression)? eos
    | Static block
    | emptyStatement
    ;

methodDefinition
    : '*'? '#'? propertyName '(' formalParameterList? ')' functionBody
    | '*'? '#'? getter '(' ')' functionBody
    | '*'? '#'? setter '(' formalParameterList? ')' functionBody
    ;

formalParameterList
    : formalParameterArg (',' formalParameterArg)* (',' lastFormalParameterArg)? ','?
    | lastFormalParameterArg
    ;

formalParameterArg
    : assignable ('=' singleExpression)?
    ;

lastFormalParameterArg
    : Ellipsis singleExpression
    ;

functionBody
    : '{' sourceElements? '}'
    ;

sourceElements
    : sourceElement+
    ;

arrayLiteral
    : '[' elementList ']'
    ;

elementList
    : ','* arrayElement? (','+ arrayElement)* ','*
    ;

arrayElement
    : Ellipsis? singleExpression
    ;

propertyAssignment
    : propertyName ':' singleExpression                                    # PropertyExpressionAssignment
    | '[' singleExpression ']' ':' singleExpression                        # ComputedPropertyExpressionAssignment
    | Async? '*'? propertyName '(' formalParameterList? ')' functionBody   # FunctionProperty
    | getter '(' ')' functionBody                                          # PropertyGetter
    | setter '(' formalParameterArg ')' functionBody                       # PropertySetter
    | Ellipsis? singleExpression                                           # PropertyShorthand
    ;

propertyName
    : identifierName
    | StringLiteral
    | numericLiteral
    | '[' singleExpression ']'
    ;

arguments
    : '(' (argument (',' argument)* ','?)? ')'
    ;

argument
    : Ellipsis? singleExpression
    ;

expressionSequence
    : singleExpression (',' singleExpression)*
    ;

// the earlier an alternative, the tighter it binds
singleExpression
    : anonymousFunction                                                   # FunctionExpression
    | Class identifier? classTail                                         # ClassExpression
    | singleExpression QuestionMarkDot? '[' expressionSequence ']'        # MemberIndexExpression
    | singleExpression (QuestionMarkDot | '.') '#'? identifierName        # MemberDotExpression
    | singleExpression QuestionMarkDot? arguments                         # ArgumentsExpression
    | singleExpression TemplateStringLiteral                              # TemplateStringExpression
    | New singleExpression arguments?                                     # NewExpression
    | New '.' identifier                                                  # MetaExpression
    | Import '.' identifier                                               # MetaExpression
    | Import '(' singleExpression ')'                                     # ImportExpression
    | singleExpression {this.notLineTerminator()}? '++'                   # PostIncrementExpression
    | singleExpression {this.notLineTerminator()}? '--'                   # PostDecreaseExpression
    | Delete singleExpression                                             # DeleteExpression
    | Void singleExpression                                               # VoidExpression
    | Typeof singleExpression                                             # TypeofExpression
    | '++' singleExpression                                               # PreIncrementExpression
    | '--' singleExpression                                               # PreDecreaseExpression
    | '+' singleExpression                                                # UnaryPlusExpression
    | '-' singleExpression                                                # UnaryMinusExpression
    | '~' singleExpression                                                # BitNotExpression
    | '!' singleExpression                                                # NotExpression
    | Await singleExpression                                              # AwaitExpression
    | <assoc = right> singleExpression '**' singleExpression              # PowerExpression
    | singleExpression ('*' | '/' | '%') singleExpression                 # MultiplicativeExpression
    | singleExpression ('+' | '-') singleExpression                       # AdditiveExpression
    | singleExpression ('<<' | '>>' | '>>>') singleExpression             # BitShiftExpression
    | singleExpression ('<' | '>' | '<=' | '>=') singleExpression         # RelationalExpression
    | singleExpression Instanceof singleExpression                        # InstanceofExpression
    | singleExpression In singleExpression                                # InExpression
    | singleExpression ('==' | '!=' | '===' | '!==') singleExpression     # EqualityExpression
    | singleExpression '&' singleExpression                               # BitAndExpression
    | singleExpression '^' singleExpression                               # BitXOrExpression
    | singleExpression '|' singleExpression                               # BitOrExpression
    | singleExpression '&&' singleExpression                              # LogicalAndExpression
    | singleExpression '||' singleExpression                              # LogicalOrExpression
    | singleExpression '??' singleExpression                              # CoalesceExpression
    | <assoc = right> singleExpression '?' singleExpression ':' singleExpression # TernaryExpression
    | <assoc = right> singleExpression '=' singleExpression               # AssignmentExpression
    | <assoc = right> singleExpression assignmentOperator singleExpression # AssignmentOperatorExpression
    | Yield ({this.notLineTerminator()}? '*'? singleExpression)?          # YieldExpression
    | This                                                                # ThisExpression
    | Super                                                               # SuperExpression
    | identifier                                                          # IdentifierExpression
    | literal                                                             # LiteralExpression
    | arrayLiteral                                                        # ArrayLiteralExpression
    | objectLiteral                                                       # ObjectLiteralExpression
    | '(' expressionSequence ')'                                          # ParenthesizedExpression
    ;

assignable
    : identifier
    | arrayLiteral
    | objectLiteral
    ;

objectLiteral
    : '{' (propertyAssignment (',' propertyAssignment)* ','?)? '}'
    ;

anonymousFunction
    : functionDeclaration                                                 # FunctionDecl
    | Async? Function_ '*'? '(' formalParameterList? ')' functionBody     # AnoymousFunctionDecl
    | Async? arrowFunctionParameters '=>' arrowFunctionBody               # ArrowFunction
    ;

arrowFunctionParameters
    : identifier
    | '(' formalParameterList? ')'
    ;

arrowFunctionBody
    : functionBody
    | singleExpression
    ;

assignmentOperator
    : '*='
    | '/='
    | '%='
    | '+='
    | '-='
    | '<<='
    | '>>='
    | '>>>='
    | '&='
    | '^='
    | '|='
    | '**='
    | '&&='
    | '||='
    | '??='
    ;

literal
    : NullLiteral
    | BooleanLiteral
    | StringLiteral
    | TemplateStringLiteral
    | RegularExpressionLiteral
    | numericLiteral
    | bigintLiteral
    ;

numericLiteral
    : DecimalLiteral
    | HexIntegerLiteral
    | OctalIntegerLiteral
    | OctalIntegerLiteral2
    | BinaryIntegerLiteral
    ;

bigintLiteral
    : BigDecimalIntegerLiteral
    | BigHexIntegerLiteral
    | BigOctalIntegerLiteral
    | BigBinaryIntegerLiteral
    ;

getter
    : Get propertyName
    ;

setter
    : Set propertyName
    ;

identifierName
    : identifier
    | reservedWord
    ;

identifier
    : Identifier
    | Async
    | Await
    | Yield
    | Let
    | Static
    | As
    | From
    | Of
    | Get
    | Set
    ;

reservedWord
    : keyword
    | NullLiteral
    | BooleanLiteral
    ;

keyword
    : Break
    | Do
    | Instanceof
    | Typeof
    | Case
    | Else
    | New
    | Var
    | Catch
    | Finally
    | Return
    | Void
    | Continue
    | For
    | Switch
    | While
    | Debugger
    | Function_
    | This
    | With
    | Default
    | If
    | Throw
    | Delete
    | In
    | Try
    | Class
    | Enum
    | Extends
    | Super
    | Const
    | Export
    | Import
    | Implements
    | Private
    | Public
    | Interface
    | Package
    | Protected
    ;

let
    : Let
    ;

eos
    : SemiColon
    | EOF
    | {this.lineTerminatorAhead()}?
    | {this.closeBrace()}?
    ;
