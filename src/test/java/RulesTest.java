/*
 * Checks the locale strings and default-locale lookup in Resources, and how
 * LevelSelect.selectOption falls back to the first open level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class RulesTest {
    @Test
    public void everyLocaleHasTheStringsAndTheDefaultFollowsThePhone() {
        Resources.init();
        for (int i = 0; i < Resources.getLocales().length; ++i) {
            Resources.setLocale(i);
            for (int id : new int[]{69, 77, 78, 86, 118, 119, 120, 121, 122, 123, 124, 125}) {
                assertNotNull(Resources.getString(id));
            }
        }
        System.setProperty("microedition.locale", "de-DE");
        // A locale code that prefixes "de-DE" is expected at index 1, and none that prefixes
        // "fr-FR".
        assertEquals(1, Resources.getDefaultLocale());
        System.setProperty("microedition.locale", "fr-FR");
        assertEquals(-1, Resources.getDefaultLocale());
    }

    @Test
    public void aClosedLevelGivesWayToTheFirstOpenOne() {
        LevelSelect levelSelect = new LevelSelect();
        assertEquals(2, levelSelect.selectOption(2, new int[]{0, 0, 2, 2}, null));
        // Level 3 is closed here, so the first open one, index 1, is returned.
        assertEquals(1, levelSelect.selectOption(3, new int[]{0, 2, 2, 0}, null));
    }
}
