import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas implements Runnable, ScreenHandler {
	
	protected Image splashImage = null;
        protected long paintTime = 0;	
	private  long durationMs = 0;
        private Display display;

	public SplashCanvas(Display display, String imgFilePath, long duration) {
		super(false);
		setFullScreenMode(true);
		durationMs = duration;
                this.display = display;

		try {
			splashImage = Image.createImage(imgFilePath);
		} catch (Exception e) { }

                this.display.setCurrent(this);
                MobileDiary.screens.addElement(this);
		System.out.println("Exit splash construct");
	}
        public final void show(){
            display.setCurrent(this);
        }

	public final void paint(Graphics g) {
	    g.setColor(0xfefefe);
	    g.fillRect(0, 0, getWidth(), getHeight());
	    
		if (splashImage != null)
		    // Center the image
		    g.drawImage(splashImage, getWidth() / 2, (getHeight() - splashImage.getHeight()) / 2, Graphics.HCENTER |Graphics.TOP);
			
	    // Save the first paint time
		if (paintTime == 0) {
			paintTime = System.currentTimeMillis();

			// Avoid drawing the main menu screen before this
			// splash screen has been completed, do this from a dedicated thread, once
			new Thread(this).start();
		}
	}
	
	public final synchronized void run() {

		long waitDuration = durationMs;
		
		if (paintTime != 0) 
		    // Calculate splash screen duration
			waitDuration += paintTime - System.currentTimeMillis();

                if (waitDuration > 0)
                    try {
                    // Keep the splash screen up for the remaining duration
                    wait(waitDuration);
                    } catch (Exception e){};
		
	    // Loose the splash screen to GC
	    splashImage = null;

	    new DiaryListCanvas(display);
	}
}
