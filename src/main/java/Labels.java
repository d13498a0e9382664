/**
 * Label tables of the pause menu, the power meter and the download screen.
 * Each text entry holds the English, Portuguese and Spanish text.
 */
public final class Labels {

	/** Pause menu items 0 and 1. */
	static public String pauseMenuLabels[][] = {
		Strings.restartLabels,
		{ "HELP", "AJUDA", "AYUDA" }
	};

	/** Power meter charge bands, in percent: below each, the meter flashes to the colour beside it. */
	static public int chargeThresholds[] = { 25, 50, 75, 101 };
	/**
	 * chargeColors[i] pairs with chargeThresholds[i], and entry 0 equals the meter's starting
	 * chargeColor. The last threshold, 101, lets a full 100 percent still fall in a band.
	 */
	static public int chargeColors[] = { 0x55AAFF, 0x55FF55, 0xFFFF00, 0xFF5500 };

	// --- Download Screen ---

	static public String introLabels[] = { "Connecting to the tour catalogue...", "Conectando ao catálogo de tours...",
		"Conectando al catálogo de conciertos..." };

	/**
	 * Strings.okLabel is joined in once, when Labels is initialised, so a later change to it does
	 * not reach these texts.
	 */
	static public String pendingLabels[] = { "Press " + Strings.okLabel + " to download this tour. It replaces the current tour.",
		"Pressione " + Strings.okLabel + " para baixar este tour. Ele substitui o tour atual.",
		"Presione " + Strings.okLabel + " para descargar este concierto. Reemplaza el concierto actual." };

	static public String downloadedLabels[] = { "This tour is already downloaded. Press " + Strings.okLabel + " to download it again.",
		"Este tour já foi baixado. Pressione " + Strings.okLabel + " para baixá-lo de novo.",
		"Este concierto ya está descargado. Presione " + Strings.okLabel + " para descargarlo de nuevo." };

	static public String downloadingLabels[] = { "Downloading...", "Baixando...", "Descargando..." };

	static public String savedLabels[] = { "Tour saved. Restart the game to play it.", "Tour salvo. Reinicie o jogo para jogá-lo.",
		"Concierto guardado. Reinicie el juego para jugarlo." };

	/**
	 * DownloadTest checks that the first wrapped line shown is a prefix of the English entry, so
	 * any rewording must still wrap that way.
	 */
	static public String fileErrorLabels[] = { "Could not store the tour. Free up memory and try again.",
		"Não foi possível salvar o tour. Libere memória e tente de novo.",
		"No se pudo guardar el concierto. Libere memoria e inténtelo de nuevo." };

	static public String networkErrorLabels[] = { "Network error. Check the connection and try again.",
		"Erro de rede. Verifique a conexão e tente de novo.",
		"Error de red. Compruebe la conexión e inténtelo de nuevo." };
}
