/*
 * Feeds hand-built byte streams to Action and Condition and checks the world rules they encode:
 * area state changes, moving items into and out of areas, and item, area-state and NPC-value
 * conditions. It also covers map bounds, pending commands, line and adjacency geometry, attacks,
 * healing with its health bar, and the loader's check string. Each stream is written with
 * DataOutputStream in the field order the reader expects, starting with a negation flag and a type
 * byte. World.load runs before every test, so state set by one test does not reach the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.World.ALTAR;
import static unnamed.World.CHEST;
import static unnamed.World.FLOOR;
import static unnamed.World.GEM;
import static unnamed.World.KEY;
import static unnamed.World.RAT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {

    /**
     * Lets a lambda write the fields of a record that stream turns into readable bytes.
     */
    interface Body {
        void write(DataOutputStream d) throws IOException;
    }

    private static DataInputStream stream(Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private static Action action(Body body) throws IOException {
        // The Action reads its fields from the bytes and is given the loaded map elements and an
        // ActionReader bound to the shared game state.
        return new Action(stream(body), ResourceLoader.getMapElements(), new ActionReader(GameThread.gameState));
    }

    @Before
    public void load() throws Exception {
        World.load();
    }

    /** The state the chest gets from an Action 1 when it is in the current state. */
    private static byte next(int setStateType, int target, int current) throws IOException {
        // The chest's state is set first, because the command's new state depends on it.
        MapArea chest = World.area(CHEST);
        chest.currentState = (byte) current;
        Action action = action(d -> {
            d.writeBoolean(false);
            d.writeByte(1);
            d.writeShort(CHEST);
            d.writeByte(target);
            d.writeByte(setStateType);
        });
        CommandQueue queue = new CommandQueue();
        // Emitting at 0,0 queues exactly one command of type 2 aimed at the chest, whose flag
        // carries the chosen state.
        action.emit(queue, 0, 0);
        assertEquals(1, queue.size);
        Command command = (Command) queue.get(0);
        assertEquals(2, command.type);
        assertSame(chest, command.target);
        assertTrue(new Rect(5, 1).equals(command.position));
        return command.flag;
    }

    @Test
    public void actionOneCyclesTheAreaStateBySetStateType() throws Exception {
        World.map("0.0");
        World.area(CHEST).stateCount = 3;
        // With stateCount 3, type 0 steps up (0 to 1, 2 to 3) and wraps 3 to 0, and type 1 sets
        // the target, giving 2 from 0. The type 2 and 3 cases each check the state given for one
        // current state.
        assertEquals(1, next(0, 0, 0));
        assertEquals(3, next(0, 0, 2));
        assertEquals(0, next(0, 0, 3));
        assertEquals(2, next(1, 2, 0));
        assertEquals(2, next(2, 0, 1));
        assertEquals(0, next(2, 0, 2));
        assertEquals(2, next(3, 2, 1));
        assertEquals(0, next(3, 2, 0));
        assertEquals(0, next(3, 2, 2));
    }

    private static int count(ObjectList list, Object item) {
        int n = 0;
        for (int i = 0; i < list.size; i++) {
            if (list.get(i) == item) {
                n++;
            }
        }
        return n;
    }

    private static void run(int type, int item, int area, MapData map) throws Exception {
        Action action = action(d -> {
            d.writeBoolean(false);
            d.writeByte(type);
            d.writeShort(item);
            d.writeShort(area);
        });
        CommandQueue queue = new CommandQueue();
        // The action is applied to the game state and emitted at 4,3, and the map then applies the
        // queued events, as the game does for a whole effect.
        action.apply(GameThread.gameState);
        action.emit(queue, 4, 3);
        map.applyEvents(queue, false);
    }

    @Test
    public void actionsFourAndFiveMoveTheItemOnlyIntoOrOutOfTheArea() throws Exception {
        MapData map = World.map("0.0");
        ActionTarget gem = World.item(GEM);
        ObjectList floor = map.getTile(4, 3).getItems();
        Object[] before = {floor.get(0), floor.get(1)};

        // Type 4 puts the gem into the altar area once, and type 5 leaves none in the chest.
        run(4, GEM, ALTAR, map);
        assertEquals(1, count(World.area(ALTAR).getItems(), gem));
        run(5, GEM, CHEST, map);
        assertEquals(0, count(World.area(CHEST).getItems(), gem));

        // The items already lying on 4,3 and the empty inventory are unchanged, so only the named
        // area is touched.
        assertEquals(2, floor.size);
        assertArrayEquals(before, new Object[]{floor.get(0), floor.get(1)});
        assertEquals(0, GameThread.gameState.data.itemCount());
    }

    private static boolean met(boolean negated, int type, int first, int second) throws IOException {
        return new Condition(stream(d -> {
            d.writeBoolean(negated);
            d.writeByte(type);
            // For type 0 the first field is a short item id. For the other types it is a single
            // byte.
            if (type == 0) {
                d.writeShort(first);
            } else {
                d.writeByte(first);
            }
            d.writeShort(second);
        }), ResourceLoader.getMapElements(), ResourceLoader.getItems(), ResourceLoader.getNpcs()).isMet();
    }

    /** type 0: item, group or -1; types 1 and 2: value, area or NPC. */
    private static void assertMet(boolean expected, int type, int first, int second) throws IOException {
        assertEquals(expected, met(false, type, first, second));
        // The same condition with the negation flag set must give the opposite result.
        assertEquals(!expected, met(true, type, first, second));
    }

    @Test
    public void conditionsTestItemsAreaStatesAndNpcValues() throws Exception {
        GameThread.gameState.data.addItem(World.item(KEY));
        // The gem lies in the chest and the carried key does not. With -1 as the second field the
        // condition tests the player's inventory, which holds the key but not the gem.
        assertMet(true, 0, GEM, CHEST);
        assertMet(false, 0, KEY, CHEST);
        assertMet(true, 0, KEY, -1);
        assertMet(false, 0, GEM, -1);

        // Type 1 compares an area's current state: the floor is in 0, and the chest is in 1 once
        // set.
        assertMet(true, 1, 0, FLOOR);
        World.area(CHEST).currentState = 1;
        assertMet(true, 1, 1, CHEST);
        assertMet(false, 1, 0, CHEST);

        // Type 2 compares an NPC's value: the rat's value matches 6 and not 5.
        assertMet(true, 2, 6, RAT);
        assertMet(false, 2, 5, RAT);
    }

    @Test
    public void tilesExistOnlyInsideTheMapAndOnlyMovesArePending() throws Exception {
        MapData map = World.map("0.0");
        // Coordinates run from 0 to width - 1 and height - 1, and a tile outside the map is null.
        assertNull(map.getTile(-1, 0));
        assertNull(map.getTile(0, -1));
        assertNull(map.getTile(map.width, 0));
        assertNull(map.getTile(0, map.height));
        assertNotNull(map.getTile(0, 0));
        assertNotNull(map.getTile(map.width - 1, map.height - 1));

        CommandQueue queue = new CommandQueue();
        queue.add(Command.NONE);
        // Command.NONE does not make the queue pending, but a type 1 command does.
        assertFalse(queue.hasPending());
        queue.add(new Command((byte) 1, 2, 4, null, (byte) 4));
        assertTrue(queue.hasPending());
    }

    @Test
    public void segmentsIntersectWhenTheyCrossOrTouchAndCellsAreAdjacentWhenTheyTouch() {
        // Crossing diagonals and segments that touch at the end point 10,0 intersect. Parallel and
        // separate segments do not.
        assertTrue(Npc.linesIntersect(0, 0, 10, 10, 0, 10, 10, 0));
        assertFalse(Npc.linesIntersect(0, 0, 10, 0, 0, 5, 10, 5));
        assertTrue(Npc.linesIntersect(0, 0, 10, 0, 10, 0, 10, 10));
        assertFalse(Npc.linesIntersect(0, 0, 2, 2, 10, 0, 6, 4));

        // A cell is not adjacent to itself, a diagonal neighbour is, and a cell two columns away
        // is not.
        assertFalse(Npc.isAdjacent(3, 3, 3, 3));
        assertTrue(Npc.isAdjacent(3, 3, 4, 4));
        assertFalse(Npc.isAdjacent(3, 3, 5, 3));
    }

    @Test
    public void attacksHitWithAHighBonusAndMissWithALowOne() throws Exception {
        World.map("1.0");
        Npc rat = World.npc(RAT);
        Inventory lev = GameThread.gameState.data;

        // A bonus of 100 makes the attack hit.
        lev.attackBonus = 100;
        CommandQueue queue = new CommandQueue();
        String text = ActionTarget.use(lev, rat, queue, (byte) 3);
        // The player's hit is only queued, as a type 6 command for the rat at 4,4 with the damage
        // as its text, so the rat's value stays 6.
        assertEquals(1, queue.size);
        Command hit = (Command) queue.get(0);
        assertEquals(6, hit.type);
        assertEquals(RAT, hit.valueA);
        assertTrue(new Rect(4, 4).equals(hit.position));
        assertTrue(hit.amount >= 1);
        assertEquals(String.valueOf(hit.amount), text);
        assertEquals(6, rat.value);

        // The rat's hit on the player is applied at once and queues nothing, so the player's value
        // drops by the returned damage from maxValue.
        rat.attackBonus = 100;
        queue = new CommandQueue();
        int damage = Integer.parseInt(ActionTarget.use(rat, lev, queue, (byte) 3));
        assertTrue(damage >= 1);
        assertEquals(lev.maxValue - damage, lev.value);
        assertEquals(0, queue.size);

        // With a bonus of -100 the attack misses: the text is a sentence, the queue gets
        // Command.NONE, and the player's value is unchanged.
        rat.attackBonus = -100;
        short value = lev.value;
        text = ActionTarget.use(rat, lev, queue, (byte) 3);
        assertTrue(text.endsWith("."));
        assertEquals(1, queue.size);
        assertSame(Command.NONE, queue.get(0));
        assertEquals(value, lev.value);
    }

    @Test
    public void healingStopsAtTheMaximumAndTheBarStaysInsideTheTile() throws Exception {
        Inventory lev = GameThread.gameState.data;
        Action heal = action(d -> {
            d.writeBoolean(false);
            // Action type 9 with amount 10 heals: from 5 it gives 15, and a second use stops at
            // maxValue.
            d.writeByte(9);
            d.writeByte(10);
        });
        lev.setValue((short) 5);
        heal.apply(GameThread.gameState);
        assertEquals(15, lev.value);
        heal.apply(GameThread.gameState);
        assertEquals(lev.maxValue, lev.value);

        // The health bar fits in a tile's height and is clamped: a negative value gives 0, and a
        // value above the maximum gives the full height.
        int full = lev.barHeight;
        assertTrue(full > 0 && full <= MapView.tileHeight);
        lev.setValue((short) -5);
        assertEquals(0, lev.barHeight);
        lev.setValue((short) (lev.maxValue + 10));
        assertEquals(full, lev.barHeight);
    }

    @Test
    public void aWrongCheckStringIsRefusedAndTheShippedAdventureLoads() throws Exception {
        try {
            // An id count followed by a wrong check string must be rejected with the message
            // naming the expected string.
            ResourceLoader.loadItems(stream(d -> {
                d.writeShort(0);
                d.writeUTF("***WRONG***");
            }), new ObjectHolder(), new ActionReader(GameThread.gameState));
            fail("the wrong check string was accepted");
        } catch (RuntimeException e) {
            assertEquals("Expected '***ITEMS***' to load.", e.getMessage());
        }

        // The shipped data loads six items, with the lantern and the short sword as the last two.
        World.load();
        ObjectList items = ResourceLoader.getItems();
        assertEquals(6, items.size);
        assertEquals("Lantern", World.item(items.size - 2).name());
        assertEquals("Short sword", World.item(items.size - 1).name());
    }
}
