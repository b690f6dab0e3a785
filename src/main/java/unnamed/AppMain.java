package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import core.GameMIDlet;

/**
 * Facade of the online module. It builds the screens by id (100 to 117) in BorderContainers that
 * GameMIDlet shows as its overlay, keeps the profiles in record 2 of store "n" and talks to the
 * game's server at the JAD's Server-URL. Screen id -1 leaves the module for the state that opened
 * it; ids below 100 show that string as a page.
 */
public final class AppMain implements EventListener, MessageHandler, Persistable {

	private static AppMain instance;

	private static final byte[] textIds = {
		1, 2, 3, 7, 29, 33, 35, 42, 59, 63, 64, 65, 67, 68, 70, 83, 84, 85, 86, 87, 88, 89,
		90, 91, 92, 93, 94, 95, 96, 97, 98, 99
	};

	/**
	 * English and Portuguese, in the order of textIds.
	 */
	private static final String[][] texts = {
		{ "No scores yet.", "Ainda não há pontuações." },
		{ "Back", "Voltar" },
		{ "Best score", "Melhor pontuação" },
		{ "Exit", "Sair" },
		{ "Profile", "Perfil" },
		{ "News", "Novidades" },
		{ "Ranking", "Ranking" },
		{ "Help", "Ajuda" },
		{ "Log in", "Entrar" },
		{ "Submit score", "Enviar pontuação" },
		{ "My profile", "Meu perfil" },
		{ "No player yet", "Nenhum jogador" },
		{ "New player", "Novo jogador" },
		{ "Player", "Jogador" },
		{ "Guest", "Convidado" },
		{ "Change player", "Trocar jogador" },
		{ "Name", "Nome" },
		{ "OK", "OK" },
		{ "Player not found.", "Jogador não encontrado." },
		{ "This name is already in use.", "Este nome já está em uso." },
		{ "No connection to the server.", "Sem conexão com o servidor." },
		{ "Welcome to the online ranking! Create a player, send your records and see how you rank "
				+ "among the other players.",
			"Bem-vindo ao ranking online! Crie um jogador, envie seus recordes e veja sua posição "
				+ "entre os outros jogadores." },
		{ "Players", "Jogadores" },
		{ "Changing player", "Trocar jogador" },
		{ "Ranking", "Ranking" },
		{ "Sending scores", "Enviar pontuações" },
		{ "Typing names", "Digitar nomes" },
		{ "A player is your name on the server. New player registers a name, and Log in brings "
				+ "back a player made on another phone. The players you use are kept on this phone.",
			"Um jogador é o seu nome no servidor. Novo jogador registra um nome, e Entrar recupera "
				+ "um jogador criado em outro aparelho. Os jogadores usados ficam neste aparelho." },
		{ "Change player, in the play menu, lists the players kept on this phone. Choose one with "
				+ "the select key or a touch, and the game plays under its name.",
			"Trocar jogador, no menu de jogo, mostra os jogadores guardados neste aparelho. Escolha "
				+ "um com a tecla de seleção ou um toque, e o jogo passa a usar o nome dele." },
		{ "The ranking shows the best scores sent to the server. Your line is marked.",
			"O ranking mostra as melhores pontuações enviadas ao servidor. A sua linha fica "
				+ "destacada." },
		{ "After a new record, Submit score sends your best score to the server and shows the "
				+ "ranking. A guest first creates a player or logs in.",
			"Depois de um novo recorde, Enviar pontuação manda sua melhor pontuação ao servidor e "
				+ "mostra o ranking. Um convidado antes cria um jogador ou entra." },
		{ "Type with the keys, or touch the name to open the keyboard on the screen. The clear key "
				+ "takes a letter away.",
			"Digite com as teclas, ou toque no nome para abrir o teclado na tela. A tecla de apagar "
				+ "tira uma letra." }
	};

	private SaveData[] saves;
	private int current;
	private GameMIDlet midlet;
	private int exitState;
	/**
	 * For screen ids 100 to 117, 1 + the screen each goes back to, so that a screen shown again on
	 * the way back keeps its own way back.
	 */
	private int[] backs;
	/**
	 * The screen shown, and its text field if it has one.
	 */
	private FormScreen form;
	private Token token;
	/**
	 * Outcome of the last request.
	 */
	private int status;
	private byte[] answer;
	private boolean failed;

	/**
	 * The module, with the stored profiles loaded on first use.
	 */
	private static final AppMain get() {
		if (instance == null) {
			instance = new AppMain();
			try {
				GameBase.loadRecord("n", 2, instance);
			} catch (Exception e) {
				instance.saves = new SaveData[0];
				instance.current = -1;
			}
		}
		return instance;
	}

	/**
	 * Shows the screen; leaving the module goes to exitState. Any failure goes to the main menu.
	 */
	static final void open(GameMIDlet midlet, int exitState, int screen) {
		try {
			AppMain app = get();
			app.midlet = midlet;
			app.exitState = exitState;
			app.backs = new int[18];
			postEvent(screen, -1);
		} catch (Throwable t) {
			GameBase.runSafely(6);
		}
	}

	/**
	 * The current profile, or a guest (id -1).
	 */
	public static final SaveData getSaveData() {
		AppMain app = get();
		return app.current < 0 ? new SaveData() : app.saves[app.current];
	}

	public static final SaveData getCurrentSave() {
		return getSaveData();
	}

	public static final SaveData getCurrentRecord() {
		return getSaveData();
	}

	public static final SaveData[] getSaves() {
		return get().saves;
	}

	public static final boolean isRegistered() {
		return getSaveData().hasId();
	}

	public static final String getString(int id) {
		for (int i = 0; i < textIds.length; ++i) {
			if (textIds[i] == id) {
				return texts[i][GameMIDlet.getLanguage() == 2 ? 1 : 0];
			}
		}
		return "";
	}

	public static final String getLabel(int id) {
		return getString(id);
	}

	public static final Font getFont(int id) {
		return GameBase.getFont(id);
	}

	public static final Font loadFont(int id) {
		return getFont(id);
	}

	public static final Font getDefaultFont() {
		return getFont(1);
	}

	public static final Node getIcon(int id) {
		return new ImageSprite("/online/i" + id + ".png");
	}

	public static final boolean isLargeScreen() {
		return Config.screenHeight > 320;
	}

	public static final KeyHandler getKeyHandler() {
		return GameMIDlet.getScreenManager();
	}

	public static final boolean isBackKey(int key) {
		return key == 0xFF0002 || key == 0xFF0003 || key == 0xFF0005;
	}

	/**
	 * A button with the text, the id and the listener.
	 */
	public static final Form createForm(int textId, int id, EventListener listener) {
		return (Form) dress(new Form(getFont(1), getString(textId)), id, listener);
	}

	public static final Form createItem(int textId, int id, EventListener listener) {
		return createForm(textId, id, listener);
	}

	private static final LabelItem dress(LabelItem item, int id, EventListener listener) {
		StateColors skin = new StateColors(item instanceof Token);
		skin.setPadding(4, 3, 4, 3);
		item.setContent(skin);
		item.setIndex(id);
		item.addListener(listener);
		return item;
	}

	public static final void postEvent(int id) {
		postEvent(id, -1);
	}

	public static final void triggerAction(int id) {
		postEvent(id);
	}

	public static final void showScreen(int id, int back) {
		postEvent(id, back);
	}

	public static final void navigate(int id, int back) {
		postEvent(id, back);
	}

	public static final void goBack() {
		get().form.goBack();
	}

	/**
	 * Shows screen id, which goes back to screen back (without one, to where it went back before);
	 * 103 makes the profile chosen in the picker current and goes back from the picker.
	 */
	public static final void postEvent(int id, int back) {
		AppMain app = get();
		if (id >= 100 && id < 118) {
			if (back < 0) {
				back = app.backs[id - 100] - 1;
			} else {
				app.backs[id - 100] = back + 1;
			}
		}
		app.token = null;
		FormScreen screen;
		switch (id) {
		case -1:
			GameBase.runSafely(app.exitState);
			return;
		case 100:
			screen = new EventScreen();
			break;
		case 101:
		case 102:
		case 105:
			screen = app.profileForm(id);
			break;
		case 103:
			app.current = Selection.slot;
			app.store();
			app.form.goBack();
			return;
		case 106:
			screen = new KeyOptionItem(app, new int[] { 90, 91, 92, 93, 94, 2 }, 0, back);
			break;
		case 107:
		case 108:
		case 109:
		case 110:
		case 111:
			screen = app.page(getString(id - 12));
			break;
		case 114:
			try {
				String url = RecordHooks.getUrl() + "ranking/" + RecordHooks.boards[0];
				screen = app.ranking(request((byte) 0, url, null));
			} catch (Exception e) {
				screen = app.page(getString(88));
			}
			break;
		case 115:
			screen = new MainMenu();
			break;
		case 116:
			screen = new OnlineScreen(-1);
			break;
		case 117:
			screen = app.page(getString(89));
			break;
		default:
			screen = app.page(getString(id));
		}
		screen.setIndex(id);
		screen.backId = back;
		app.show(screen);
	}

	/**
	 * Shows the screen in a new overlay, in state 0x0f when it has a text field (letter keys),
	 * else in 0x1c or 0x1d, whichever is not the current state.
	 */
	private final void show(FormScreen screen) {
		form = screen;
		BorderContainer container = new BorderContainer(screen);
		container.setOverlay(new Dragger());
		GameMIDlet.setOverlay(midlet, container);
		byte state = GameBase.lastResult;
		GameBase.runSafely(token != null && state != 0x0f ? 0x0f : state == 0x1c ? 0x1d : 0x1c);
	}

	/**
	 * The text with a back button.
	 */
	private final FormScreen page(String text) {
		FormScreen screen = new FormScreen(2);
		ContentItem body = new ContentItem(new TextLabel(getFont(2), text, Config.screenWidth - 24));
		body.setFocusable(false);
		screen.add(body);
		screen.add(createForm(2, -123, this));
		return screen;
	}

	/**
	 * Name entry of screens 101 (new profile), 102 (the current profile, whose name can be
	 * changed) and 105 (log in).
	 */
	private final FormScreen profileForm(int id) {
		SaveData save = getSaveData();
		FormScreen screen = new FormScreen(6);
		screen.add(new LabelItem(getFont(1), getString(id == 101 ? 67 : id == 102 ? 64 : 59)));
		screen.add(new LabelItem(getFont(2), getString(84)));
		token = (Token) dress(new Token(getFont(1), id == 102 ? save.getPlayerName() : ""), 0, this);
		screen.add(token);
		if (id == 102 && save.getScore() >= 0) {
			screen.add(new LabelItem(getFont(2), getString(3) + ": " + save.getScore()));
		}
		screen.add(createForm(85, 1, this));
		screen.add(createForm(2, -123, this));
		return screen;
	}

	/**
	 * The server's ranking, one "id score name" line per player, best first; the current player's
	 * line is marked.
	 */
	private final FormScreen ranking(byte[] lines) throws IOException {
		FormScreen screen = new FormScreen(13);
		screen.add(new LabelItem(getFont(1), getString(35)));
		String text = new String(lines, "UTF-8");
		int rank = 0;
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			int score = text.indexOf(' ', start);
			int name = text.indexOf(' ', score + 1);
			LabelItem row = new LabelItem(getFont(2),
					++rank + ". " + text.substring(name + 1, end) + "  " + text.substring(score + 1, name));
			if (Integer.parseInt(text.substring(start, score)) == getSaveData().getId()) {
				row.setContent(new Slider(0x0f6981, 0));
			}
			screen.add(row);
		}
		if (rank == 0) {
			screen.add(new LabelItem(getFont(2), getString(1)));
		}
		screen.add(createForm(2, -123, this));
		return screen;
	}

	/**
	 * Events of the pages and name entries: back, or send the name (OK, or select on the field).
	 */
	public final void onEvent(PendingItem item) {
		int id = item.key.getId();
		if (item.priority == 2) {
			int key = ((Integer) item.payload).intValue();
			id = isBackKey(key) ? -123 : key == 8 ? 1 : 0;
		} else if (item.priority != 7) {
			return;
		}
		if (id == -123) {
			form.goBack();
		} else if (id == 1) {
			send();
		}
	}

	/**
	 * Registers (101, or 102 for a guest), renames (102) or looks up (105) the typed name; the
	 * profile the server answers becomes current. A refusal or no server shows a message instead.
	 */
	private final void send() {
		String name = token.getText().trim();
		SaveData save = getSaveData();
		int id = form.getId();
		boolean create = id == 101 || !save.hasId();
		if (name.length() == 0) {
			return;
		}
		try {
			String url = RecordHooks.getUrl() + "profile";
			keep(id == 105 ? request((byte) 0, url + "?name=" + encode(name), null)
					: request(create ? (byte) 1 : (byte) 2, create ? url : url + "/" + save.getId(),
							"name=" + encode(name)));
			form.goBack();
		} catch (Exception e) {
			postEvent(status == 404 ? 86 : status == 409 ? 87 : 88, form.backId);
		}
	}

	/**
	 * Sends a request and waits for it. Only an answer with status 200 is returned.
	 */
	static final byte[] request(byte method, String url, String body) throws IOException {
		AppMain app = get();
		app.status = -1;
		app.answer = null;
		app.failed = false;
		new HttpRequestThread(0, app, method, url, body == null ? null : body.getBytes(), true).run();
		if (app.failed || app.status != 200) {
			throw new IOException(url);
		}
		return app.answer == null ? new byte[0] : app.answer;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of text for a form body or a query.
	 */
	static final String encode(String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; ++i) {
			char c = (char) (bytes[i] & 0xff);
			if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
				out.append(c);
			} else {
				out.append('%').append(Integer.toHexString(c >> 4)).append(Integer.toHexString(c & 15));
			}
		}
		return out.toString();
	}

	/**
	 * Stores a profile the server answered, in place of the one with its id, and makes it current.
	 */
	static final void keep(byte[] profile) throws IOException {
		SaveData save = new SaveData();
		save.loadFrom(profile);
		AppMain app = get();
		int i = 0;
		while (i < app.saves.length && app.saves[i].getId() != save.getId()) {
			++i;
		}
		if (i == app.saves.length) {
			SaveData[] grown = new SaveData[i + 1];
			System.arraycopy(app.saves, 0, grown, 0, i);
			app.saves = grown;
		}
		app.saves[i] = save;
		app.current = i;
		app.store();
	}

	private final void store() {
		try {
			GameBase.saveRecord("n", 2, this);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the screens; the profiles are loaded again when next used.
	 */
	public static final void dispose() {
		instance = null;
	}

	public final void handleMessage(int requestId, int type, Object data) {
		// Types 4 to 6 only report a stream that did not close.
		failed |= type <= 3;
	}

	public final void handleEvent(int requestId, int type, Object data) {
		if (type == 3) {
			status = ((Integer) data).intValue();
		}
	}

	public final void handleBytes(int requestId, byte[] bytes) {
		answer = bytes;
	}

	public final void save(DataOutputStream out) throws IOException {
		out.writeByte(current);
		out.writeByte(saves.length);
		for (int i = 0; i < saves.length; ++i) {
			saves[i].save(out);
		}
	}

	public final void load(DataInputStream in) {
		try {
			current = in.readByte();
			saves = new SaveData[in.readByte()];
			for (int i = 0; i < saves.length; ++i) {
				saves[i] = new SaveData();
				saves[i].load(in);
			}
		} catch (Throwable t) {
			throw AppMain.<RuntimeException>rethrow(t);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
