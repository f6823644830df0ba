package com.calranor.dreamoftang.resources;

public final class R {

	private R() {
		// not called
	}

	public static final class string {

		private string() {
			// not called
		}

		/**
		 * Content description for the unity game view displayed by the player.
		 */
		public static final int game_view_content_description = 0x7f0c0049;

		public static final int app_name = 0x7f0c001f;
	}
}
