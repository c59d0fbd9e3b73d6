package unnamed;

/**
 * A batch of commands produced by one input and applied to the level model and the view.
 */
public final class CommandQueue extends ObjectList {

    /**
     * True while the batch holds a player move (type 1): the player then stands on a tile whose
     * enter effects have not fired yet.
     */
    public boolean hasPending() {
        for (short i = 0; i < this.size; i++) {
            if (((Command) this.get(i)).type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds only the commands a saved game can hold (types 2, 3, 4, 5, 6, 8, 11, 13 and 15); this is
     * how a map's change log is kept. A removed quest (type 9) takes the command that added it
     * (type 8 with the same text) out of the log instead.
     */
    public void addLoggable(CommandQueue other) {
        for (short i = 0; i < other.size; i++) {
            Command command = (Command) other.get(i);
            switch (command.type) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 11:
                case 13:
                case 15:
                    this.add(command);
                    break;
                case 9:
                    for (short j = 0; j < this.size; j++) {
                        Command added = (Command) this.get(j);
                        if (added.type == 8 && added.textId == command.textId) {
                            this.removeAt(j);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
