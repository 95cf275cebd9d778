package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The program starts: the splash fades in to its two soft keys, and 音乐关 on an empty RMS leads to role creation. */
class StartTest {
    @Test
    void splashLeadsToRoleCreation() {
        Phone.start();
        Phone.waitFor("the splash soft keys", () -> "音乐开".equals(Phone.softKey(true)));
        assertEquals("音乐关", Phone.softKey(false));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the role box", () -> Phone.display().getCurrent() instanceof CreateRoleBox);
        assertEquals("创建用户", ((CreateRoleBox) Phone.display().getCurrent()).getTitle());
    }
}
