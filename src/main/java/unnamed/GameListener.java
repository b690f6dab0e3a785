package unnamed;

/**
 * Interface para eventos do jogo em tempo de execução.
 */
public interface GameListener {

	void onFinish();

	/**
	 * Both values are bytes, so each lies within -128..127.
	 */
	void onEvent(byte opcode, byte mode);

}
