package com.taltavik.riextensions;

public final class R {

    public static final class anim {
    }

    public static final class bool {
        public static int boolResId1 = 2131034118;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static int drawableResId1 = 2131231011;
        public static int drawableResId2 = 2131231198;
    }

    public static final class font {
    }

    public static final class id {
        public static int idResId1 = 2131361929;
        public static int idResId10 = 2131362258;
        public static int idResId11 = 2131362259;
        public static int idResId12 = 2131362271;
        public static int idResId13 = 2131362293;
        public static int idResId14 = 2131362341;
        public static int idResId15 = 2131362362;
        public static int idResId2 = 2131361944;
        public static int idResId3 = 2131361970;
        public static int idResId4 = 2131361978;
        public static int idResId5 = 2131362014;
        public static int idResId6 = 2131362219;
        public static int idResId7 = 2131362238;
        public static int idResId8 = 2131362253;
        public static int idResId9 = 2131362254;
    }

    public static final class layout {
        public static int layoutResId1 = 2131558451;
        public static int layoutResId10 = 2131558575;
        public static int layoutResId2 = 2131558460;
        public static int layoutResId3 = 2131558533;
        public static int layoutResId4 = 2131558534;
        public static int layoutResId5 = 2131558535;
        public static int layoutResId6 = 2131558536;
        public static int layoutResId7 = 2131558539;
        public static int layoutResId8 = 2131558568;
        public static int layoutResId9 = 2131558572;
    }

    public static final class raw {
    }

    public static final class string {
        public static int stringResId1 = 2131820642;
        public static int stringResId2 = 2131820710;
        public static int stringResId3 = 2131820711;
        public static int stringResId4 = 2131820720;
    }

    public static final class style {
    }

    public static final class xml {
        public static int xmlResId1 = 2132017159;
    }
}
