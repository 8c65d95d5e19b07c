/*
 * Turns phone keypad presses into text by multi-tap cycling, and narrows a list of StopName
 * entries to those whose text starts with the normalized input, moving the MenuPanel cursor to a
 * match. pressKey cycles characters on repeated presses of one digit key within 700 ms, and a
 * CommitTimer thread calls updateText if no key follows. Each changed committed text pushes its
 * match list onto history, so backspace pops one level and restores the earlier cursor.
 * nextCandidate and previousCandidate step through the newest list, and the timer locks the same
 * instance before committing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MultiTapInput {
  // Characters cycled through by repeated presses of each digit key
  private char[][] keyChars = { { ' ', '0', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' },
      { '.', ',', '?', '!', '\'', '\"', '1', '-', '\173', ')', '@', '/', ':', '_' },
      { 'A', 'B', 'C', '2', 193, 268, ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' },
      { 'D', 'E', 'F', '3', 270, 201, 282, ' ', ' ', ' ', ' ', ' ', ' ', ' ' },
      { 'G', 'H', 'I', '4', 205, ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' },
      { 'J', 'K', 'L', '5', 317, ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' },
      { 'M', 'N', 'O', '6', 327, 211, 214, ' ', ' ', ' ', ' ', ' ', ' ', ' ' },
      { 'P', 'Q', 'R', 'S', '7', 344, 352, ' ', ' ', ' ', ' ', ' ', ' ', ' ' },
      { 'T', 'U', 'V', '8', 356, 218, 366, 220, ' ', ' ', ' ', ' ', ' ', ' ' },
      { 'W', 'X', 'Y', 'Z', '9', 381, 221, ' ', ' ', ' ', ' ', ' ', ' ', ' ' } };

  /**
   * Number of usable entries in each keyChars row; pressIndex wraps modulo this value, so key 2
   * (length 6) returns to 'A' on the seventh quick press.
   */
  private int[] keyCycleLengths = { 2, 14, 6, 7, 5, 5, 7, 7, 8, 7 };
  public String text = "";
  /**
   * Advanced only when a new character position starts, so putChar can tell a repeat press (cursor
   * <= length) from a fresh one (cursor > length).
   */
  private int cursor = 0;
  private boolean newKeyPress = false;
  private int lastKey = -1;
  private int pressIndex = 0;
  private long lastKeyTime = System.currentTimeMillis();
  private boolean literalMode = false;
  /**
   * Stack of match lists, one per committed text change; each list holds short[1] indexes into
   * words, and an entry is null when nothing matched.
   */
  private Vector history = new Vector();
  private MenuPanel screen;
  private CommitTimer commitTimer = null;
  private String lastText = "";
  private Vector words = null;
  private short candidateIndex = 0;

  public MultiTapInput(boolean literalMode, Schedule items, MenuPanel screen, Vector words) {
    this.literalMode = literalMode;
    this.screen = screen;
    this.words = words;
  }

  // Replaces the last character while cycling on the same key, otherwise appends
  private void putChar(char c) {
    // Example: text "A" and a quick second press of key 2 leaves cursor at 1, so 'A' is replaced
    // by 'B' rather than appended.
    if (this.cursor <= this.text.length())
      this.text = this.text.substring(0, this.text.length() - 1) + c;
    else
      this.text += c;
  }

  private void updateText(String val) {
    // Skipping unchanged text keeps repeated commits of the same string from pushing duplicate
    // history levels.
    if (val.compareTo(this.lastText) != 0)
      refreshCandidates(val);
    this.lastText = val;
  }

  public final synchronized int pressKey(int key) {
    // Codes from 97 upward are taken as direct characters: the cursor is advanced so putChar
    // appends, and the text is committed at once without a timer.
    if (key >= 97) {
      this.cursor += 1;
      char[] c = new char[1];
      c[0] = (char) key;
      putChar(Theme.normalize(c, true, true).charAt(0));
      updateText(this.text);
      return key;
    }
    // Stops the pending timer from committing, since a newer timer started below takes over.
    if (this.commitTimer != null)
      this.commitTimer.keyPressed = true;
    int chr = 0;
    if ((key >= Canvas.KEY_NUM0) && (key <= Canvas.KEY_NUM9)) {
      if (!this.literalMode) {
        long diff = System.currentTimeMillis() - this.lastKeyTime;
        // A repeat of the same key within 700 ms cycles the character; otherwise the text built so
        // far is committed before the new character is added.
        if ((diff < 700L) && (this.lastKey == key))
          this.pressIndex = (++this.pressIndex % this.keyCycleLengths[(key - Canvas.KEY_NUM0)]);
        else {
          this.newKeyPress = true;
          this.pressIndex = 0;
          updateText(this.text);
        }
        chr = this.keyChars[(key - Canvas.KEY_NUM0)][this.pressIndex];
        if ((this.newKeyPress) || (key != this.lastKey))
          this.cursor += 1;
      } else {
        // In literal mode the key code itself is the character, and KEY_NUM0 to KEY_NUM9 are the
        // codes of '0' to '9'.
        chr = key;
        this.cursor += 1;
      }
      this.lastKey = key;
      this.newKeyPress = false;
      this.lastKeyTime = System.currentTimeMillis();
      putChar((char) chr);
      if (this.literalMode)
        updateText(this.text);
      else {
        this.commitTimer = new CommitTimer();
        this.commitTimer.start();
      }
    }
    // Returns 0 for keys that are neither digits nor direct characters, and leaves the text
    // unchanged.
    return chr;
  }

  public final synchronized void reset() {
    this.text = "";
    this.lastKeyTime = 0L;
    this.cursor = 0;
    this.newKeyPress = false;
    this.lastKey = -1;
    this.pressIndex = 0;
    this.history = null;
    this.history = new Vector();
    this.candidateIndex = 0;
    this.lastText = "";
  }

  /**
   * Removes one history level for each deleted character. The cursor then moves to the first match
   * of the remaining top list, or to 0 once history is empty, and stays put when that list is
   * null.
   */
  public final synchronized void backspace() {
    if (this.text.length() > 0) {
      this.text = this.text.substring(0, this.text.length() - 1);
      this.lastText = this.text;
      this.lastKeyTime = 0L;
      this.cursor -= 1;
      this.newKeyPress = false;
      this.lastKey = -1;
      this.pressIndex = 0;
      this.candidateIndex = 0;
      if (this.history.size() > 0) {
        this.history.removeElementAt(this.history.size() - 1);
        if (this.history.size() == 0)
          this.screen.setCursor((short) 0);
        else if (this.history.lastElement() != null)
          this.screen.setCursor(((StopName) this.words.elementAt((((short[]) ((Vector) this.history
              .lastElement()).firstElement())[0]))).index);
        this.screen.screen.repaint();
      }
    }
  }

  public final synchronized void nextCandidate() {
    if (this.history.size() > 0 && this.history.lastElement() != null) {
      this.candidateIndex = ((short) (this.candidateIndex + 1));
      // Wraps to the first candidate after the last one.
      if (this.candidateIndex >= ((Vector) this.history.lastElement()).size())
        this.candidateIndex = 0;
      this.screen.setCursor(((StopName) this.words.elementAt((((short[]) ((Vector) this.history
          .lastElement()).elementAt(this.candidateIndex))[0]))).index);
      this.screen.screen.repaint();
    }
  }

  public final synchronized void previousCandidate() {
    if (this.history.size() > 0 && this.history.lastElement() != null) {
      this.candidateIndex = ((short) (this.candidateIndex - 1));
      // Wraps to the last candidate when stepping back from the first.
      if (this.candidateIndex < 0)
        this.candidateIndex = ((short) (((Vector) this.history.lastElement()).size() - 1));
      this.screen.setCursor(((StopName) this.words.elementAt((((short[]) ((Vector) this.history
          .lastElement()).elementAt(this.candidateIndex))[0]))).index);
      this.screen.screen.repaint();
    }
  }

  private void refreshCandidates(String val) {
    this.candidateIndex = 0;
    if (this.history == null)
      this.history = new Vector();
    // When the top list is null, popped stays null and null is pushed again, so history depth
    // keeps pace with the committed text.
    Vector popped = null;
    if (this.history.size() == 0)
      popped = findCandidates(val, null);
    else if (this.history.lastElement() != null)
      popped = findCandidates(val, this.history);
    this.history.addElement(popped);
    if (popped != null) {
      this.screen.setCursor(((StopName) this.words.elementAt((((short[]) ((Vector) this.history
          .lastElement()).firstElement())[0]))).index);
      this.screen.screen.repaint();
    }
  }

  // Narrows the previous match list (or the whole word list) to entries starting with val
  private Vector findCandidates(String val, Vector src) {
    // Returns null rather than an empty Vector when nothing matches.
    Vector r = null;
    boolean useFull = false;
    // With a non-null previous list, only those entries are scanned; otherwise all words are
    // scanned, and both paths store indexes into words.
    if ((src != null) && (src.lastElement() != null))
      useFull = true;
    char[] c = new char[val.length()];
    val.getChars(0, val.length(), c, 0);
    // Only the input is normalized; StopName text is compared as stored.
    String vv = Theme.normalize(c, true, true);
    int i = 0;
    int MAX = useFull ? ((Vector) src.lastElement()).size() : this.words.size();
    while (i < MAX) {
      String s;
      if (useFull)
        s = ((StopName) this.words.elementAt((((short[]) ((Vector) src.lastElement()).elementAt(i))[0]))).text;
      else
        s = ((StopName) this.words.elementAt(i)).text;
      if (!s.startsWith(vv)) {
        i = (short) (i + 1);
      } else {
        if (r == null)
          r = new Vector();
        short[] a = new short[1];
        a[0] = (useFull ? ((short[]) ((Vector) src.lastElement()).elementAt(i))[0] : (short) i);
        r.addElement(a);
        i = (short) (i + 1);
      }
    }
    return r;
  }

  public final void paint(Graphics g, int w, int y) {
    g.setFont(Theme.inputFont);
    g.setColor(Theme.inputBorderColor);
    // The box is fontHeight + 4 pixels tall, and the icon is centered vertically inside it.
    g.drawRect(2, y, w - 5, Theme.fontHeight + 1 + 3);
    g.setColor(Theme.inputBackgroundColor);
    g.fillRect(3, y + 1, w - 6, Theme.fontHeight + 1 + 2);
    g.setColor(Theme.inputTextColor);
    g.drawImage(Theme.inputIcon, 4, y + (Theme.fontHeight + 1 - Theme.inputIcon.getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
    g.drawString(this.text, 4 + Theme.inputIcon.getWidth() + 2, y + 2, Graphics.TOP | Graphics.LEFT);
  }

  // Commits the current text if no further key arrives within 700 ms
  private class CommitTimer extends Thread {
    public boolean keyPressed = false;

    private CommitTimer() {
      this.keyPressed = false;
    }

    /**
     * Sleeps 700 ms, then takes the outer instance lock so the keyPressed check cannot interleave
     * with pressKey.
     */
    public final synchronized void run() {
      try {
        sleep(700L);
      } catch (Exception e) {
      }
      synchronized (MultiTapInput.this) {
        if (!this.keyPressed)
          MultiTapInput.this.updateText(MultiTapInput.this.text);
      }
    }
  }
}
