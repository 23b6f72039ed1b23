/**
 * The save on every pause (GameCanvas.pauseGame): the saved level stays, the settings and the
 * owned forms are brought up to date. Before any game it writes "no saved game".
 */
final class SaveStorage {

   static void saveAll() {
      byte[] save = GameEngine.readRecordStore(1);
      GameController.saveProgress(save == null ? -1 : save[0]);
   }
}
