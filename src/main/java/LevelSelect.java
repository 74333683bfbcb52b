/**
 * The level list, at scene 2: one row per level, from the open-level states. It reads
 * input as the menu does; an open level chosen starts a new stage, a closed one is refused.
 */
public class LevelSelect
extends SoundBank
implements AppController {
    private int[] states;

    public LevelSelect() {
        super(null);
    }

    public void attach(GameMIDlet midlet, SoundBank soundBank, Display display) {
        this.display = display;
    }

    // Returns id when that level is open (state not 0), else the first open one.
    public int selectOption(int id, int[] values, String title) {
        this.states = values;
        for (int i = 0; values[id] == 0 && i < values.length; ++i) {
            if (values[i] != 0) {
                return i;
            }
        }
        return id;
    }

    public void dispose() {
        this.states = null;
    }

    protected void build() {
        this.first = 0;
        this.count = this.states.length;
        MessagePanel.showList(this.count, null, 120, 1, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight, null);
        for (int i = 0; i < this.count; ++i) {
            // Closed levels are drawn as rows that are not choices.
            MessagePanel.addItem(i, null, Resources.getString(124) + " " + (i + 1), this.states[i] == 0 ? 2 : 0);
        }
        this.select(Storage.getSelectedLevel());
    }

    protected void choose(int index) {
        if (this.states[index] != 0) {
            Storage.setSelectedLevel(index);
            // Int slot 7 at 0 makes the game scene prepare the stage anew.
            Storage.setIntSlot(7, 0);
            Storage.setScene(1);
        }
    }
}
