/*
 * Checks an expression against the grammar above by recursive descent, emitting CalcOp tokens in
 * postfix order with operands before their operator. Each parse method handles one precedence
 * level and calls the next tighter one, so "2+3*4" yields 2, 3, 4, mul, add. A running depth
 * mirrors the evaluation stack and stops the parse past 32. validate() drives the whole parse and
 * turns any IllegalArgumentException into its message.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

/**
 * Floating-point expression parser
 * <pre>
 * expression :  addSub
 * addSub     :  ["+"|"-"] mulDiv { ("+"|"-") mulDiv }
 * mulDiv     :  power { ("*"|"/"|"%") power }   { % is Modulo, not percent }
 * power      :  operand { ("^"|"$") operand }   { ^ is power, $ is root }
 * operand    :  "(" addSub ")"
 *            |  name                            { for named values }
 *            |  name "(" addSub ")"             { for functions }
 *            |  const
 * name       :  A..Za..z[A..Za..z0..9]*
 * const      :  [0..9]*[.[0..9]*][E[+|-][0..9]+]  { not OK 123E without digits after E }
 * </pre>
 */

class ExpressionParser {
    
    private String input;
    /**
     * Index of the next unread character; all parse methods share it and move it forward.
     */
    private int pos = 0;
    /**
     * Position just after the most recently emitted token; adjustDepth sets it.
     */
    int lastPos = 0;
    /**
     * Count of values an evaluator would hold after the tokens so far: an operand adds one, a
     * binary operator removes one, a function leaves it unchanged.
     */
    private int depth = 0;
    ArrayList tokens = new ArrayList();
    
    ExpressionParser( String input ) {
        this.input = input;
    }
    
    /**
     * Returns null for empty input or a full parse, else the error text. The end check rejects
     * trailing text: "2 3" parses 2, stops at '3' with pos 2 of 3, and reports "unexpected extra
     * input".
     */
    final String validate() {
        if( input.length() == 0 )
            return null;
        try { 
            parseAddSub();
            if( pos < input.length() )
                throw new IllegalArgumentException( "unexpected extra input" );
            return null;
        } catch( IllegalArgumentException ex ) {
            return ex.getMessage();
        }
    }
    
    
    /**
     * A leading sign applies to the whole first term: "-2*3" emits 2, 3, mul, neg. Neg goes in
     * without a depth change because it replaces one value with one.
     */
    private void parseAddSub() {
        boolean unaryMinus = false;
        skipSpaces();
        if( peekChar() == '+' || peekChar() == '-' ) {
            unaryMinus = (peekChar() == '-');
            ++pos;
            skipSpaces();
        }
        parseMulDiv();
        if( unaryMinus )
            tokens.add( FpCalculatorDialog.opNeg );
        skipSpaces();
        while( peekChar() == '+' || peekChar() == '-' ) {
            char operator = peekChar();
            ++pos;
            parseMulDiv();
            tokens.add( operator == '+'? FpCalculatorDialog.opAdd : FpCalculatorDialog.opSub );
            // Each binary operator takes two values and leaves one, so depth drops by one.
            adjustDepth( -1 );
            skipSpaces();
        }
    }
    
    private void parseMulDiv() {
        parsePower();
        skipSpaces();
        while( peekChar() == '*' || peekChar() == '/' || peekChar() == '%' ) {
            char operator = peekChar();
            ++pos;
            parsePower();
            // Here % is modulo, as the grammar notes.
            tokens.add( operator == '*'? FpCalculatorDialog.opMul : operator == '/'? FpCalculatorDialog.opDiv : FpCalculatorDialog.opMod );
            adjustDepth( -1 );
            skipSpaces();
        }
    }
    
    private void parsePower() {
        parseOperand();
        skipSpaces();
        while( peekChar() == '^' || peekChar() == '$' ) {
            char operator = peekChar();
            ++pos;
            parseOperand();
            // The loop groups repeated operators from the left: "2^3^2" emits 2, 3, pow, 2, pow.
            tokens.add( operator == '^'? FpCalculatorDialog.opPow : FpCalculatorDialog.opRoot );
            adjustDepth( -1 );
            skipSpaces();
        }        
    }
    
    private void parseOperand() {
        skipSpaces();
        // Dispatch rests on the first non-space character; peekChar gives '\0' at the end, which
        // the last-but-one branch reports as an incomplete expression.
        char ch = peekChar();

        // <parameter> or <function>
        if( Character.isLetter( ch ) ) {
            parseName();
        }
        
        // <number>
        else if( Character.isDigit( ch ) || ch == '.' ) {
            parseNumber();
        }

        // ( <expression> )
        else if( ch == '(' ) {
            // A bracketed part restarts at the lowest level, so a sign may follow '(' as in
            // "(-1)".
            ++pos;
            parseAddSub();
            skipSpaces();
            if( peekChar() != ')' )
                throw new IllegalArgumentException( "missing right parenthesis" );
            else
                ++pos;
        }

        // error
        else if( ch == ')' ) {
            throw new IllegalArgumentException( "unmatched right parenthesis" );
        }
        else if( ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '%' || ch == '^' || ch == '$' ){
            throw new IllegalArgumentException( "unexpected operator '" + ch + "'" );
        }
        else if( ch == '\0' ) {
            throw new IllegalArgumentException( "incomplete expression" );
        }
        else {
            throw new IllegalArgumentException( "illegal character '" + ch + "'" );
        }
    }
    
    /**
     * Reads letters and digits, then lowercases, so names match case-insensitively. Names in
     * pushOps emit one value; names in unaryOps need a bracketed argument, and their token is
     * emitted after the argument's tokens.
     */
    private void parseName() {
        String token = "";
        while( Character.isLetterOrDigit( peekChar() ) ) {
            token += peekChar();
            ++pos;
        }
        token = token.toLowerCase();
        
        for( int i = 0; i < FpCalculatorDialog.pushOps.length; ++i ) {
            if( token.equals( FpCalculatorDialog.pushOps[i].label ) ) {
                tokens.add( FpCalculatorDialog.pushOps[i] );
                adjustDepth( 1 );
                return;
            }
        }
        
        for( int i = 0; i < FpCalculatorDialog.unaryOps.length; ++i ) {
            if( token.equals( FpCalculatorDialog.unaryOps[i].label ) ) {
                skipSpaces();
                if( peekChar() != '(' )
                    throw new IllegalArgumentException( "missing left parenthesis for function '" + token + "'" );
                ++pos;
                parseAddSub();
                skipSpaces();
                if( peekChar() != ')' )
                    throw new IllegalArgumentException( "missing right parenthesis for function '" + token + "'" );
                ++pos;
                tokens.add( FpCalculatorDialog.unaryOps[i] );
                adjustDepth( 0 );
                return;
            }
        }
        
        throw new IllegalArgumentException( "unknown string '" + token + "'" );
    }
    
    /**
     * Scans digits, an optional fraction and an optional exponent: "5." and ".5" pass, while "."
     * alone, "1E" and "1E+" fail. fpValue stays NaN when the conversion throws, so the NaN test
     * reports that case.
     */
    private void parseNumber() {
        String num = "";
        while( Character.isDigit( peekChar() ) ) {
            num += peekChar();
            ++pos;
        }
        if( peekChar() == '.' ) {
            num += peekChar();
            ++pos;
            while( Character.isDigit( peekChar() ) ) {
                num += peekChar();
                ++pos;
            }
        }         
        if( num.equals( "." ) )
            throw new IllegalArgumentException( "invalid number (decimal)" );
        if( peekChar() == 'E' || peekChar() == 'e' ) {
            num += peekChar();
            ++pos;
            if( peekChar() == '+' || peekChar() == '-' ) {
                num += peekChar();
                ++pos;
            }
            if( !Character.isDigit( peekChar() ) )
                throw new IllegalArgumentException( "invalid number (exponent)" );
            while( Character.isDigit( peekChar() ) ) {
                num += peekChar();
                ++pos;
            }
        }
        float fpValue = Float.NaN;
        try { fpValue = Float.valueOf( num ).floatValue(); }
        catch( Exception ignored ) {}
        if( Float.isNaN( fpValue ) )
            throw new IllegalArgumentException( "invalid number '" + num + "'" );
        tokens.add( new CalcOp( fpValue ) );
        adjustDepth( 1 );
    }

    
    
    /**
     * Returns the '\0' sentinel past the end, so callers never index beyond the input.
     */
    private char peekChar() {
        return pos >= input.length()?  '\0' : input.charAt( pos );
    }
    
    private void skipSpaces() {
        while( Character.isWhitespace( peekChar() ) )
            ++pos;
    }
    
    /**
     * The limit is checked after each token, so the error comes at the token that pushes depth to
     * 33.
     */
    private void adjustDepth( int addend ) {
        this.depth += addend;
        if( depth > 32 )
            throw new IllegalArgumentException( "expression too complex (eval stack depth exceeded)" );
        lastPos = pos;
    }
}
