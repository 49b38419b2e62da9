package androidx.vectordrawable.animated;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class id {
        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class layout {
        private layout() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        public static int[] a = {16843173, 16843551, 16844359, 2130968665, 2130968843};
        public static int[] b = {2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816};
        public static int[] c = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968808, 2130968817, 2130968818, 2130968819, 2130969021};
        public static int[] d = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] e = {16843173, 16844052};

        private styleable() {
        }
    }
}
