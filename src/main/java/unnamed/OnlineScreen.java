/*
 * Builds a player screen: a header bar with end caps and a row of avatars, one per save, then a
 * status label and three buttons. The item for the current save gets a panel whose colour update
 * pulses between green and white. onEvent handles item events. Focus shows that player's name
 * centred below the avatars, keys 8 or 53 select a player, taps on the caps become key presses,
 * and the buttons navigate or go back. setBounds stretches the header parts between the caps to
 * the available width.
 */
package unnamed;

public final class OnlineScreen extends FormScreen
{

    private final Container headerBar;
    private final Container listPanel;
    private final Container playerList;

    private final ImageSprite leftCap;
    private final ImageSprite rightCap;

    private final FillLayer topBar;
    private final FillLayer titleBar;
    private final FillLayer statusBar;
    private final FillLayer avatarFrame;

    /**
     * Left cap width, used as the width of both tap zones at the header bar ends.
     */
    private final byte capWidth;
    private final ScrollingText inviteField;
    private final ImageSprite selectionMarker;

    /**
     * Supplies the pulse step; update flips its speed sign at each end of the 0-255 range.
     */
    private final Ticker pulseTicker = new Ticker(382);
    /**
     * Fill layer of the current save's panel, or null when no save matches.
     */
    private final FillLayer highlightedPlayer;

    public OnlineScreen(int height)
    {
        super(20);
        // A negative height selects the default: 115 on large screens, 100 otherwise.
        setHeight(height >= 0 ? height : AppMain.isLargeScreen() ? 115 : 100);

        Font titleFont = AppMain.loadFont(0);
        Font listFont = AppMain.loadFont(2);

        headerBar = new Container(10);
        // onEvent's pointer case checks index 14 to detect taps on the header bar.
        headerBar.setIndex(14);
        headerBar.addListener(this);

        listPanel = new Container(1);
        listPanel.addChild(headerBar);
        add(listPanel);

        leftCap = new ImageSprite("/online/pl.png");
        rightCap = new ImageSprite("/online/pr.png");
        topBar = new FillLayer(new ImageSprite("/online/pt.png"));
        titleBar = new FillLayer(topBar.getChild());
        capWidth = (byte) leftCap.getWidth();
        avatarFrame = new FillLayer(0xBFF7FD);
        // The avatar row sits right of the left cap and below the top bar; setBounds gives it a
        // height of 36.
        avatarFrame.setPosition(leftCap.getWidth(), topBar.getHeight());
        headerBar.add(avatarFrame);

        ImageSprite avatarImage = new ImageSprite("/online/perfil.png");
        selectionMarker = new ImageSprite("/online/c.png");
        selectionMarker.setVisible(false);

        Slider slider = new Slider();
        slider.setPadding(4, 4, 4, 4);
        BoxLayout layout = new BoxLayout((byte) 0);
        layout.xCell.setPadding(5, 0);
        // Cells are padded so the marker sits centred in the 36 px avatar row; a 28 px marker
        // gives 4 px.
        layout.yCell.setPadding(5, (36 - selectionMarker.getHeight()) >> 1);

        playerList = new Container(14, layout);
        headerBar.addChild(playerList);
        headerBar.add(leftCap);
        headerBar.add(rightCap);
        headerBar.setSizeValues(0, leftCap.getHeight());

        topBar.setPosition(leftCap.getWidth(), 0);
        titleBar.setPosition(topBar.getX(), leftCap.getHeight() - titleBar.getHeight());

        statusBar = new FillLayer(0x818181);
        statusBar.setSizeValues(0, 1);
        // A one-pixel line directly under the 36-pixel avatar row; the name field is placed just
        // below it.
        statusBar.setPosition(leftCap.getWidth(), avatarFrame.getY() + 36);
        headerBar.add(statusBar);
        headerBar.add(topBar);
        headerBar.add(titleBar);

        inviteField = new ScrollingText(listFont, null);
        inviteField.setMode((byte) 4);
        inviteField.setDirection((byte) 2);
        inviteField.setPosition(statusBar.getX(), statusBar.getY() + statusBar.getHeight());
        headerBar.add(inviteField);

        ClippedPanel highlighted = null;

        SaveData[] saves = AppMain.getSaves();
        // With no saves, the name field shows label 65 and the marker is never added to the list.
        if (saves.length <= 0)
        {
            inviteField.setText(AppMain.getLabel(65), false);
        }
        else
        {
            for (byte slot = 0; slot < saves.length; slot++)
            {
                ContentItem playerItem = new ContentItem(avatarImage);
                playerItem.addListener(this);
                // The slot becomes the item's index, which onEvent uses to find the save and the
                // list child.
                playerItem.setIndex(slot);
                playerItem.addListener(this);

                // Only the save whose id equals the current one gets the pulsing panel; with no
                // match highlightedPlayer stays null and update adds nothing.
                if (saves[slot].getId() == AppMain.getCurrentSave().getId())
                {
                    ClippedPanel highlightPanel = new ClippedPanel(this, 0xFF00);
                    highlighted = highlightPanel;
                    ListGroup highlightGroup = new ListGroup(highlightPanel);
                    highlightGroup.setPadding(4, 4, 4, 4);
                    playerItem.setContent(highlightGroup);
                }
                else
                {
                    // Other players get a copy of the shared slider and a hidden background.
                    playerItem.setContent(slider.copy());
                    playerItem.getBackground().setVisible(false);
                }
                playerList.addChild(playerItem);
            }
            // The marker is added after the items, so children 0 to saves.length - 1 remain the
            // player items the link code uses.
            playerList.add(selectionMarker);
        }
        highlightedPlayer = highlighted;

        SaveData currentSave = AppMain.getCurrentSave();
        LabelItem statusLabel = new LabelItem(listFont, null);
        // An id of -1 shows label 70 in place of a player name.
        statusLabel.setText((new StringBuffer())
            .append(AppMain.getLabel(68))
            .append(": ")
            .append(currentSave.getId() == -1 ? AppMain.getLabel(70) : currentSave.getPlayerName())
            .toString());
        add(statusLabel);

        Container spacer = new Container(0);
        spacer.setFocusable(false);
        spacer.setSizeValues(0, titleFont.getHeight());
        add(spacer);

        // Form indices 11, 12 and 13 are the values onEvent's priority-7 case dispatches on.
        Form newPlayerButton = AppMain.createForm(67, 11, this);
        add(newPlayerButton);
        add(AppMain.createForm(59, 12, this));
        Form backButton = AppMain.createForm(2, 13, this);
        add(backButton);

        // Wrap-around links and the down and up links are set only with two or more saves.
        if (saves.length > 1)
        {
            playerList.childAt(0).setPrevious(playerList.childAt(saves.length - 1));
            playerList.childAt(saves.length - 1).setNext(playerList.childAt(0));

            for (byte slot = 0; slot < saves.length; slot++)
            {
                playerList.childAt(slot).setDownLink(newPlayerButton);
                playerList.childAt(slot).setUpLink(backButton);
            }
        }
    }

    /**
     * The pulse value is the fill's blue byte plus the ticker step; past 0 or 255 it is clamped
     * and the direction reverses. Green stays full and red and blue take the value, so 128 gives
     * 0x80FF80.
     */
    public final void update(int ms)
    {
        super.update(ms);
        if (highlightedPlayer != null)
        {
            int value = (highlightedPlayer.getFillColor() & 0xFF) + pulseTicker.advance(ms);
            if (value < 0 || value > 255)
            {
                value = MathUtil.clamp(value, 0, 255);
                pulseTicker.setSpeed(-pulseTicker.getSpeed());
            }
            highlightedPlayer.setFillColor(0xFF00 | value << 16 | value);
        }
    }

    public final void onEvent(PendingItem item)
    {
        // The index identifies the source: a player slot, 14 for the header bar, or 11 to 13 for
        // the buttons.
        int index = item.key.getIndex();
        switch (item.priority)
        {
            case 0:
            case 1:
                SaveData[] saves = AppMain.getSaves();
                byte slot = (byte) index;
                // Each focus event hides the marker first. Only priority 0 with a valid slot shows
                // it again, so priority 1 leaves it hidden.
                selectionMarker.setVisible(false);
                if (saves != null && slot < saves.length && item.priority == 0)
                {
                    inviteField.setText(saves[slot].getPlayerName(), false);
                    // Centres the text by offset: a 200 px field with 80 px of text gets (200 -
                    // 80) >> 1 = 60.
                    inviteField.setOffset(inviteField.getWidth() - inviteField.getFont().stringWidth(inviteField.getText()) >> 1);
                    selectionMarker.setVisible(true);
                    selectionMarker.setPosition(playerList.childAt(slot).getPosition());
                }
                return;
            case 2:
                // The payload is the key code; keys 8 and 53 record the slot through
                // Selection.select and trigger action 103.
                switch (((Integer) item.payload).intValue())
                {
                    case 8: // '\b'
                    case 53: // '5'
                        Selection.select(index);
                        AppMain.triggerAction(103);
                        return;
                    case 16711682:
                    case 16711683:
                    case 16711685:
                        goBack();
                        return;
                }
                return;
            case 3: // '\003'
            case 6: // '\006'
            default:
                return;
            case 4: // '\004'
                // The payload is the pointer point. On the header bar, x within capWidth of the
                // left edge sends key 2 and within capWidth of the right edge sends key 5.
                // Example: capWidth 12 and width 228 make x <= 12 and x >= 216 the zones.
                BorderContainer menu = self();
                switch (index)
                {
                    case 14:
                        Point point = (Point) item.payload;
                        if (point.x <= capWidth)
                            menu.keyPressed(2);
                        else if (point.x >= headerBar.getWidth() - capWidth)
                            menu.keyPressed(5);
                        break;
                }
                // Indices 0 to 9, which player items carry, also send key 8.
                if (index >= 0 && index < 10)
                    menu.keyPressed(8);
                return;
            case 5: // '\005'
                return;
            case 7: // '\007'
                // Buttons 13 and -123 go back; 11 and 12 navigate to 101 and 105 with the selected
                // index.
                switch (index)
                {
                    case -123:
                    case 13: // '\r'
                        goBack();
                        return;
                    case 11:
                        AppMain.navigate(101, getSelectedIndex());
                        return;
                    case 12:
                        AppMain.navigate(105, getSelectedIndex());
                        return;
                }
                break;
        }
    }

    /**
     * Example: width 240 with a 6 px scroll bar gives a header width of 228. The right cap goes at
     * its end, and each middle part spans the gap between the caps.
     */
    public final void setBounds(int width, int height)
    {
        headerBar.setSizeValues(width - getScrollBar().getWidth() - 6, headerBar.getHeight());
        rightCap.setPosition(headerBar.getWidth() - rightCap.getWidth(), 0);
        topBar.setSizeValues(rightCap.getX() - topBar.getX(), topBar.getHeight());
        titleBar.setSizeValues(topBar.getWidth(), titleBar.getHeight());
        avatarFrame.setSizeValues(topBar.getWidth(), 36);
        statusBar.setSizeValues(topBar.getWidth(), statusBar.getHeight());
        inviteField.setSizeValues(topBar.getWidth(), inviteField.getHeight());
        // Recentres the current name for the new width.
        inviteField.setOffset(inviteField.getWidth() - inviteField.getFont().stringWidth(inviteField.getText()) >> 1);
        playerList.setPosition(avatarFrame.getPosition());
        playerList.setSizeValues(topBar.getWidth(), avatarFrame.getHeight());
        // listPanel is sized before super.setBounds, and afterwards its x is forced to 3 while its
        // y is kept.
        listPanel.setSize(headerBar.getSize());
        super.setBounds(width, height);
        listPanel.setPosition(3, listPanel.getY());
    }
}
