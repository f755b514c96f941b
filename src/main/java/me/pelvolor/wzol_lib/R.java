package me.pelvolor.wzol_lib;

public final class R {
	public static final class drawable {
		public static final int logo = 0x7f020014;
	}

	public static final class id {
		public static final int updateText = 0x7f0a000a;
		public static final int updateProgress = 0x7f0a000b;
	}

	public static final class layout {
		public static final int downloaddialog = 0x7f030003;
	}

	public static final class raw {
		public static final int main = 0x7f040000;
	}
}
