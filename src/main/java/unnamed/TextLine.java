/*
 * A node that draws one line of text glyph by glyph from a bitmap font, cutting each glyph out of
 * the font image with a temporary clip. Every constructor ends in the protected one, which rejects
 * a null font, sets the text and optionally sizes the node.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLine extends Node
{
    protected Font font;
    protected char[] text;

    public TextLine(int fontId, int textId)
    {
        this(fontId, GameBase.getString(textId));
    }

    public TextLine(int fontId, String s)
    {
        this(GameBase.getFont(fontId), s);
    }

    public TextLine(Font font, int textId)
    {
        this(font, GameBase.getString(textId));
    }

    public TextLine(Font font, String s)
    {
        this(font, s, true);
    }

    protected TextLine(Font font, String s, boolean updateSize)
    {
        try {
            if (font == null) {
                // The checked exception is rethrown unchecked through sneakyThrow, so the
                // constructors need no throws clause.
                throw new Exception();
            }
            setFont(font);
            setText(s, updateSize);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void setTextById(int textId)
    {
        setText(GameBase.getString(textId));
    }

    public final void setText(String s)
    {
        setText(s, true);
    }

    public void setText(String s, boolean updateSize)
    {
        // Null is stored as empty text; with updateSize the node becomes string width by font
        // height.
        if (s == null)
            s = "";
        text = s.toCharArray();
        if (updateSize)
            setSizeValues(font.stringWidth(s), font.getHeight());
    }

    public String getText()
    {
        return new String(text);
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        if (font == null)
            throw new NullPointerException();
        this.font = font;
    }

    protected void renderContent(Graphics g)
    {
        drawChars(g, text, scratchRect.x, scratchRect.y);
    }

    public final void drawText(Graphics g, String s, int x, int y)
    {
        drawChars(g, s.toCharArray(), x, y);
    }

    /**
     * Stops once x passes the right clip edge, and skips glyphs of zero width or lying left of the
     * clip. Each drawn glyph clips to its own box and draws the whole font image shifted by
     * charOffset, so only that glyph shows; x then advances by charWidth.
     */
    public void drawChars(Graphics g, char[] chars, int x, int y)
    {
        int clipX = getTopClip().x;
        int maxX = clipX + getTopClip().width;
        for (int i = 0, length = chars.length; i < length && x < maxX; i++)
        {
            char c = chars[i];
            int width = font.widths[c];
            if (width > 0 && x + width >= clipX)
            {
                pushClip(g);
                g.clipRect(x, y, width, font.getHeight());
                g.drawImage(font.image, x - font.charOffset(c), y, 0);
                popClip(g);
            }
            x += font.charWidth(c);
        }
    }

    public void drawChar(Graphics g, char c, int x, int y)
    {
        int clipX = getTopClip().x;
        int maxX = clipX + getTopClip().width;
        int width = font.charWidth(c);
        if (width > 0 && x < maxX && x + width >= clipX)
        {
            pushClip(g);
            g.clipRect(x, y, font.widths[c], font.getHeight());
            g.drawImage(font.image, x - font.charOffset(c), y, 0);
            popClip(g);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        throw (T) throwable;
    }
}
