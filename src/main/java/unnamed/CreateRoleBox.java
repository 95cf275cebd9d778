/*
 * Collects a new player name in a text box of up to 10 characters and turns it into the saved
 * role. On OK the name is checked in this order: empty, same as the current role's name,
 * containing '?' or ':', then longer than 4 characters. Each failure shows a one-second alert and
 * returns. A passing name becomes a fresh RoleStats, saved through CardHistory before the main
 * menu opens. Back opens the main menu only when a role already exists.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class CreateRoleBox extends TextBox implements CommandListener
{
    private Command okCommand = new Command("确定", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 2);

    public CreateRoleBox()
    {
        super("创建用户", null, 10, TextField.ANY);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        Alert alert = null;
        String name = this.getString();
        if (command == this.okCommand)
        {
            // Both a null text and a length of 0 count as empty.
            if (name != null && name.length() != 0)
            {
                if (GameResources.role != null && name.equals(GameResources.role.name))
                {
                    alert = new Alert("错误", "角色已存在", null, AlertType.ERROR);
                    alert.setTimeout(1000);
                    GameResources.midlet.setCurrent(alert);
                    return;
                }
                // ':' separates the fields in RoleStats.toString, so a name containing one would
                // add an extra separator to that text.
                if (name.indexOf("?") < 0 && name.indexOf(":") < 0)
                {
                    // The box accepts 10 characters, but only 4 pass here. Example: "abcde" is
                    // refused and "abcd" is accepted.
                    if (name.length() > 4)
                    {
                        alert = new Alert("警告", "名字太长,必须小于等于4个字符", null, AlertType.WARNING);
                        alert.setTimeout(1000);
                        GameResources.midlet.setCurrent(alert);
                        return;
                    }
                    // Only the single-mode stats are set here; the two- and three-player fields
                    // keep Java's default of 0.
                    RoleStats role = new RoleStats();
                    role.name = this.getString();
                    role.singleScore = 0;
                    role.singleLosses = 0;
                    role.singleWins = 0;
                    GameResources.role = role;
                    CardHistory.savePlayer(role);
                    alert = new Alert("提示", new StringBuffer().append("创建角色 ").append(GameResources.role.name).append(" 成功").toString(), null, AlertType.CONFIRMATION);
                    alert.setTimeout(1000);
                    new MainMenuScreen(3).show();
                    // Screen is made current first, so the box is hidden and stops taking keys (the
                    // emulator's setCurrent(alert, next) leaves it listening); the alert returns to it.
                    Screen.getInstance().display();
                    GameResources.midlet.setCurrent(alert);
                }
                else
                {
                    alert = new Alert("警告", "不能包含\u003F或者\u003A字符", null, AlertType.ERROR);
                    alert.setTimeout(1000);
                    GameResources.midlet.setCurrent(alert);
                }
            }
            else
            {
                alert = new Alert("错误", "角色不能为空", null, AlertType.ERROR);
                alert.setTimeout(1000);
                GameResources.midlet.setCurrent(alert);
            }
        }
        else if (command == this.backCommand)
        {
            if (GameResources.role == null)
            {
                alert = new Alert("错误", "请先创建角色", null, AlertType.ERROR);
                alert.setTimeout(1000);
                GameResources.midlet.setCurrent(alert);
            }
            else
            {
                // Same path as a successful create (main menu screen 3, then the canvas is
                // displayed), but with no alert.
                new MainMenuScreen(3).show();
                Screen.getInstance().display();
            }
        }
    }
}
