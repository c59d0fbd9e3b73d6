package unnamed;

/**
 * A figure other than the player. A hostile NPC attacks the player when it stands next to him and
 * otherwise walks toward where it last saw him; a friendly one only waits to be used (talked to).
 */
public final class Npc extends Counter {
    public boolean hostile;
    /** Where the NPC last saw the player; cleared when the player leaves the section. */
    public Placement target;
    private ActionGroup group;

    public void setActionGroup(ActionGroup group) {
        this.group = group;
    }

    /**
     * The NPC's effects for the trigger; 0 gives its use effects (e.g. talk).
     */
    public ObjectList effectsOf(byte trigger) {
        return ActionGroup.effectsOf(this.group, trigger);
    }

    /**
     * One turn of the NPC standing at self.rect.
     */
    public void act(Placement self, CommandQueue commands) throws Exception {
        if (!this.hostile) {
            return;
        }
        Session session = GameThread.gameState;
        Rect player = session.getViewport();
        int column = self.rect.column;
        int row = self.rect.row;
        if (isAdjacent(column, row, player.column, player.row)) {
            String result = ActionTarget.use(this, session.data, commands, (byte) 3);
            MapView.showSpeech(result, column, row, player.column, player.row);
            return;
        }
        if (sees(column, row, player.column, player.row)) {
            this.target = new Placement(session.data, new Rect(player));
        }
        if (this.target == null) {
            return;
        }
        int dx = this.target.rect.column - column;
        int dy = this.target.rect.row - row;
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        // The longer way comes first; when it is blocked the other one is tried.
        int[][] steps = Math.abs(dx) >= Math.abs(dy) ? new int[][]{{stepX, 0}, {0, stepY}} : new int[][]{{0, stepY}, {stepX, 0}};
        for (int i = 0; i < steps.length; i++) {
            if (steps[i][0] == 0 && steps[i][1] == 0) {
                continue;
            }
            Tile tile = MapView.level.getTile(column + steps[i][0], row + steps[i][1]);
            if (tile != null && tile.isPassable()) {
                byte direction = (byte) (steps[i][0] > 0 ? 2 : steps[i][0] < 0 ? 6 : steps[i][1] > 0 ? 4 : 0);
                short index = ResourceLoader.getNpcs().indexOf(this);
                commands.add(new Command((byte) 15, column, row, index, direction));
                commands.add(new Command((byte) 5, column + steps[i][0], row + steps[i][1], index, column, row, direction));
                return;
            }
        }
    }

    /**
     * True when no sight obstacle of the level crosses the line between the two cell centres.
     */
    private static boolean sees(int column, int row, int targetColumn, int targetRow) {
        int half = MapView.tileWidth / 2;
        int x1 = column * MapView.tileWidth + half;
        int y1 = row * MapView.tileHeight + half;
        int x2 = targetColumn * MapView.tileWidth + half;
        int y2 = targetRow * MapView.tileHeight + half;
        ObjectList obstacles = MapView.level.obstacles;
        for (int i = 0; i < obstacles.size; i++) {
            short[] line = (short[]) obstacles.get(i);
            if (linesIntersect(x1, y1, x2, y2, line[0], line[1], line[2], line[3])) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the two cells touch, diagonals included; a cell is not next to itself.
     */
    public static boolean isAdjacent(int column1, int row1, int column2, int row2) {
        return Math.max(Math.abs(column1 - column2), Math.abs(row1 - row2)) == 1;
    }

    /**
     * True when the segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) cross or touch.
     */
    public static boolean linesIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        long d1 = side(x3, y3, x4, y4, x1, y1);
        long d2 = side(x3, y3, x4, y4, x2, y2);
        long d3 = side(x1, y1, x2, y2, x3, y3);
        long d4 = side(x1, y1, x2, y2, x4, y4);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        return d1 == 0 && within(x3, y3, x4, y4, x1, y1) || d2 == 0 && within(x3, y3, x4, y4, x2, y2)
                || d3 == 0 && within(x1, y1, x2, y2, x3, y3) || d4 == 0 && within(x1, y1, x2, y2, x4, y4);
    }

    /** The sign of the turn from (ax,ay)-(bx,by) to (px,py). */
    private static long side(int ax, int ay, int bx, int by, int px, int py) {
        return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
    }

    /** Whether (px,py), on the line through a and b, lies between them. */
    private static boolean within(int ax, int ay, int bx, int by, int px, int py) {
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }
}
