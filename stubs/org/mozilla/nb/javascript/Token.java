/*
 * Stand-in for org.mozilla.nb.javascript.Token, the node and token types of the patched Rhino that
 * NetBeans' old JavaScript support shipped (served by no registry). The numbering is that fork's
 * (Rhino 1.7R3 without STRICT_SETNAME, i.e. every value from 73 on is one less, plus the fork's
 * FUNCNAME, E4X, MISSING_DOT and PARAMETER: GOTO 5, NAME 39, FUNCTION 108, BLOCK 128, SCRIPT 135,
 * PARAMETER 163, ...); the project's rules compare node types with these constants. Only
 * the names the project's node patterns and rules use and the types AstConverter builds are listed; the
 * values are unique, because the patterns and TokenNames look the names up by reflection.
 */
package org.mozilla.nb.javascript;

public class Token {

    private Token() {
    }

    public static final int ENTERWITH = 2;
    public static final int LEAVEWITH = 3;
    public static final int RETURN = 4;
    public static final int GOTO = 5;
    public static final int IFEQ = 6;
    public static final int IFNE = 7;
    public static final int SETNAME = 8;
    public static final int BITOR = 9;
    public static final int BITXOR = 10;
    public static final int BITAND = 11;
    public static final int EQ = 12;
    public static final int NE = 13;
    public static final int LT = 14;
    public static final int LE = 15;
    public static final int GT = 16;
    public static final int GE = 17;
    public static final int LSH = 18;
    public static final int RSH = 19;
    public static final int URSH = 20;
    public static final int ADD = 21;
    public static final int SUB = 22;
    public static final int MUL = 23;
    public static final int DIV = 24;
    public static final int MOD = 25;
    public static final int NOT = 26;
    public static final int BITNOT = 27;
    public static final int POS = 28;
    public static final int NEG = 29;
    public static final int NEW = 30;
    public static final int DELPROP = 31;
    public static final int TYPEOF = 32;
    public static final int GETPROP = 33;
    public static final int SETPROP = 35;
    public static final int GETELEM = 36;
    public static final int SETELEM = 37;
    public static final int CALL = 38;
    public static final int NAME = 39;
    public static final int NUMBER = 40;
    public static final int STRING = 41;
    public static final int NULL = 42;
    public static final int THIS = 43;
    public static final int FALSE = 44;
    public static final int TRUE = 45;
    public static final int SHEQ = 46;
    public static final int SHNE = 47;
    public static final int REGEXP = 48;
    public static final int BINDNAME = 49;
    public static final int THROW = 50;
    public static final int IN = 52;
    public static final int INSTANCEOF = 53;
    public static final int ENUM_INIT_KEYS = 58;
    public static final int ENUM_INIT_VALUES = 59;
    public static final int ENUM_NEXT = 61;
    public static final int ENUM_ID = 62;
    public static final int ARRAYLIT = 65;
    public static final int OBJECTLIT = 66;
    public static final int GET_REF = 67;
    public static final int REF_MEMBER = 76;
    public static final int REF_NAME = 78;
    public static final int TRY = 80;
    public static final int COMMA = 88;
    public static final int HOOK = 101;
    public static final int OR = 103;
    public static final int AND = 104;
    public static final int INC = 105;
    public static final int DEC = 106;
    public static final int FUNCTION = 108;
    public static final int SWITCH = 113;
    public static final int CASE = 114;
    public static final int DEFAULT = 115;
    public static final int BREAK = 119;
    public static final int CONTINUE = 120;
    public static final int VAR = 121;
    public static final int WITH = 122;
    public static final int CATCH = 123;
    public static final int FINALLY = 124;
    public static final int VOID = 125;
    public static final int EMPTY = 127;
    public static final int BLOCK = 128;
    public static final int LABEL = 129;
    public static final int TARGET = 130;
    public static final int LOOP = 131;
    public static final int EXPR_VOID = 132;
    public static final int EXPR_RESULT = 133;
    public static final int SCRIPT = 135;
    public static final int TYPEOFNAME = 136;
    public static final int USE_STACK = 137;
    public static final int SETPROP_OP = 138;
    public static final int SETELEM_OP = 139;
    public static final int LOCAL_BLOCK = 140;
    public static final int DOTQUERY = 145;
    public static final int GET = 150;
    public static final int SET = 151;
    public static final int CONST = 153;
    public static final int DEBUGGER = 159;
    public static final int FUNCNAME = 160;
    public static final int E4X = 161;
    public static final int MISSING_DOT = 162;
    public static final int PARAMETER = 163;
}
