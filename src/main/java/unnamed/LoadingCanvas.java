/*
 * Draws a full-screen loading display whose layout depends on Theme.loadState. In state 1 it shows
 * a caption, a rounded bar filled in proportion to progress over maxProgress, and the current
 * message. In state 2 it centres Theme.splash and sweeps concentric arcs around it. Callers set
 * text through setMessage and progress through setProgress or advance. advance repaints only when
 * the percentage reaches the next ten-percent step counted in progressStep, so many small
 * increments cause few repaints.
 */
package unnamed;

import Main.JR;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas
{
    /**
     * Amount of work done, measured against maxProgress; paint clamps the bar fill if this exceeds
     * the maximum.
     */
    public int progress = 0;

    /**
     * Step counter for advance: the next repaint threshold is progressStep * 10 percent.
     * setProgress resets it to 1.
     */
    private short progressStep = 1;
    /**
     * Total amount of work; paint substitutes 1 when it is 0.
     */
    public int maxProgress = 1;

    public String message = "";
    /**
     * Pixel width of message, cached by setMessage for centring. Assigning the public message
     * field directly leaves this width stale.
     */
    private short messageWidth;

    private Image logo;

    private int screenWidth;
    private int screenHeight;

    private Font font;
    private short fontHeight;

    /**
     * Full-screen mode is set before reading the size, so the stored dimensions and the logo built
     * from them cover the whole canvas. The font is the small plain style of the static-text face,
     * and its height drives all vertical layout in paint.
     */
    public LoadingCanvas(Display display, JR listener, Thread explicitPainter)
    {
        setFullScreenMode(true);
        this.updateSize();

        if (Theme.showLogo)
            this.logo = Theme.createLogo(this.screenWidth, this.screenHeight);

        this.font = Font.getFont(Font.getFont(Font.FONT_STATIC_TEXT).getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);

        this.fontHeight = (short)font.getHeight();
    }

    public final synchronized void paint(Graphics g)
    {
        // The size is re-read on every paint because it may differ from the values taken in the
        // constructor.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        g.setFont(this.font);
        g.setColor(Theme.backgroundColor);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        // plain progress bar
        if (Theme.loadState == 1)
        {
            if (Theme.showLogo)
                g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);

            int progressbarPadding = 0;

            g.setColor(Theme.textColor);
            // The caption is centred by subtracting half its pixel width from the screen centre,
            // and placed 21 pixels from the top.
            g.drawString("... Nahr\u00e1vanie ...", this.screenWidth / 2 - (short)font.stringWidth("... Nahr\u00e1vanie ...") / 2, 21 + progressbarPadding, Graphics.TOP | Graphics.LEFT);

            int progressbarWidth = this.screenWidth - 20 - progressbarPadding * 2;
            int progressbarHeight = this.fontHeight + 4;

            // The bar outline sits 10 pixels in from each side, just below the caption line.
            g.drawRoundRect(10 + progressbarPadding, this.fontHeight + 2 + 20 + progressbarPadding, progressbarWidth - 1, progressbarHeight - 1, 10, 10);

            // The ratio is scaled to thousandths to keep integer precision. With progress 3,
            // maxProgress 8 and a 220-pixel bar: 3*1000/8 = 375, then 375*216/1000 = 81 pixels of
            // fill.
            short progressbarFill = (short)((this.progress * 1000 / (this.maxProgress == 0 ? 1 : this.maxProgress)) * (progressbarWidth - 4) / 1000);
            // Progress above maxProgress would overflow the outline, so the fill is clamped to the
            // inner width.
            if (progressbarFill > (progressbarWidth - 4))
                progressbarFill = (short)(progressbarWidth - 4);

            g.fillRoundRect(12 + progressbarPadding, this.fontHeight + 4 + 20 + progressbarPadding, progressbarFill, progressbarHeight - 4, 10, 10);

            g.setColor(Theme.messageColor);
            g.drawString(this.message, this.screenWidth / 2 - this.messageWidth / 2, this.fontHeight + 2 + 2 + 20 + progressbarPadding, Graphics.TOP | Graphics.LEFT);
        }

        // splash image with a circular progress indicator around it
        if (Theme.loadState == 2)
        {
            g.drawImage(Theme.splash, this.screenWidth / 2 - Theme.splash.getWidth() / 2, this.screenHeight / 2 - Theme.splash.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

            if (Theme.showLogo)
                g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);

            // The arcs' bounding box starts 6 pixels above and left of the centred splash.
            short progressbarX = (short)((this.screenWidth / 2 - Theme.splash.getWidth() / 2) - 6);
            short progressbarY = (short)((this.screenHeight / 2 - Theme.splash.getHeight() / 2) - 6);
            // The negative sweep runs clockwise from the 90-degree start at the top. Half progress
            // gives 500*360/1000 = 180, so the arc is -180 degrees.
            int progressbarArcAngle = -(this.progress * 1000 / (this.maxProgress == 0 ? 1 : this.maxProgress) * 360 / 1000);

            g.setColor(Theme.textColor);
            // Six arcs with insets 0, 2, 3, 4, 5 and 7 thicken the ring. Each box shrinks by twice
            // its inset, so every arc stays centred on the splash.
            g.drawArc(progressbarX + 0, progressbarY + 0, 11 - 1 + Theme.splash.getWidth(), 11 - 1 + Theme.splash.getHeight(), 90, progressbarArcAngle);
            g.drawArc(progressbarX + 2, progressbarY + 2, 11 - 5 + Theme.splash.getWidth(), 11 - 5 + Theme.splash.getHeight(), 90, progressbarArcAngle);
            g.drawArc(progressbarX + 3, progressbarY + 3, 11 - 7 + Theme.splash.getWidth(), 11 - 7 + Theme.splash.getHeight(), 90, progressbarArcAngle);
            g.drawArc(progressbarX + 4, progressbarY + 4, 11 - 9 + Theme.splash.getWidth(), 11 - 9 + Theme.splash.getHeight(), 90, progressbarArcAngle);
            g.drawArc(progressbarX + 5, progressbarY + 5, 11 - 11 + Theme.splash.getWidth(), 11 - 11 + Theme.splash.getHeight(), 90, progressbarArcAngle);
            g.drawArc(progressbarX + 7, progressbarY + 7, 11 - 15 + Theme.splash.getWidth(), 11 - 15 + Theme.splash.getHeight(), 90, progressbarArcAngle);

            g.setColor(Theme.textColor);
            // The caption sits just above the ring and the message just below it.
            g.drawString("... Nahr\u00e1vanie ...", this.screenWidth / 2 - (short)font.stringWidth("... Nahr\u00e1vanie ...") / 2, this.screenHeight / 2 - Theme.splash.getHeight() / 2 - 6 - this.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.message, this.screenWidth / 2 - this.messageWidth / 2, this.screenHeight / 2 + Theme.splash.getHeight() / 2 + 6 + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void updateSize()
    {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
    }

    public final void setMessage(String message)
    {
        this.message = message;
        this.messageWidth = (short)font.stringWidth(this.message);
    }

    public final void setProgress(int progress)
    {
        this.progress = progress;
        this.progressStep = 1;

        this.repaint();
    }

    public final void advance(int increment)
    {
        this.progress += increment;

        // Uses the same thousandths scaling as paint. For example, 45 of 120 gives 45000/120 =
        // 375, so 37 percent.
        int progressPercent = ((this.progress * 1000 / this.maxProgress) / 10);

        // Repaints when the percent is an exact multiple of the current threshold, passes it, or
        // reaches 100. With progressStep 2 (threshold 20) and percent 23, 23 > 20, so the step
        // becomes 3 and a repaint follows. Each call raises the step by one only, so after a large
        // jump the following calls keep repainting until the step catches up.
        if ((progressPercent % (this.progressStep * 10) == 0 && progressPercent != 0) || progressPercent > (this.progressStep * 10) || progressPercent == 100)
        {
            this.progressStep++;
            // Repaints only in the two states that paint actually draws.
            if (Theme.loadState == 1 || Theme.loadState == 2)
                this.repaint();
        }
    }
}
