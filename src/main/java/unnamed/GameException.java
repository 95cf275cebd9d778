/*
 * Checked exception that carries its own message string, which getMessage returns; the no-argument
 * form uses an empty message.
 */
package unnamed;

/**
 * 游戏异常类
 * 
 * 
 */
public final class GameException extends Exception {

	private String message = "";

	public GameException(String msg) {
		message = msg;
	}

	public GameException() {
		this("");
	}

	public final String getMessage() {
		return message;
	}
}
