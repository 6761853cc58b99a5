package com.galvedex;

/**
 * Internal class.
 *
 */
public final class R {
    private R() {};

    public static final class styleable {
             
        public static final int[] RoundedImageView = new int[] {
         android.R.attr.scaleType, R.attr.border_color, R.attr.border_width, R.attr.corner_radius,
         R.attr.is_oval, R.attr.round_background};
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 1;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 3;
        public static final int RoundedImageView_is_oval = 4;
        public static final int RoundedImageView_round_background = 5;
        
        private styleable() {}
    }
    
    public static final class style {

    	public final static int AppBaseTheme = 2131689478;
    	public final static int AppTheme = 2131689479;     
    	
    	private style() {};
    }
    
    public static final class string {
		public final static int action_settings = 2131623994;
        public final static int hello_world = 2131624375;
        
        private string() {}
    }
    
    public static final class drawable {

    	public final static int close = 2131165350;
    	
    	private drawable() {}
    }
    
    public static final class dimen {

    	public final static int activity_horizontal_margin = 2131099723;
    	public final static int activity_vertical_margin = 2131099724;    
    	
    	private dimen() {};
    }
    
    public static final class attr {

        public static final int border_color = 2130903123;
        public static final int border_width = 2130903124;
        public static final int corner_radius = 2130903246;
        public static final int is_oval = 2130903358;
        public static final int round_background = 2130903511;
    	
        private attr() {};
    }
}
