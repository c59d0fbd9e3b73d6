/*
 * Combat tests that play whole games by keys and check the model afterwards:
 * GameThread.inputState, tile occupants, NPC lists and the player's value. State lives in statics
 * such as GameThread.gameState and MapView.level, so every test calls Play.newGame before pressing
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Attacks, NPC turns and death. */
public class CombatTest {

    @Test
    public void withOneItemFiveAndADirectionAttacksTheOccupantThere() throws Exception {
        Play.newGame();
        // Npc.act returns at once for a non-hostile NPC, so this one neither moves nor attacks
        // while the keys are played.
        World.npc(1).hostile = false;
        Play.toCellar();
        Play.keys("886");
        GameThread.gameState.data.removeItem(World.item(4));
        GameThread.gameState.data.attackBonus = 100;
        Play.keys("5");
        assertEquals(4, GameThread.inputState);
        Play.keys("6");
        assertTrue(World.npc(1).value < 6);
        assertEquals(0, GameThread.inputState);
    }

    @Test
    public void withAWeaponInSlotFourTheSelectedNeighbourIsAttackedAndLeavesTheMapAtZero() throws Exception {
        Play.newGame();
        World.npc(1).hostile = false;
        Play.equipSword();
        Play.toCellar();
        Play.keys("886");
        GameThread.gameState.data.attackBonus = 100;
        // With value 1, any damage makes MapData.applyEvents see a value of zero or less and
        // remove the NPC, which the null occupant and empty NPC list below confirm.
        World.npc(1).setValue((short) 1);
        Play.keys("5");
        assertEquals(6, GameThread.inputState);
        Play.keys("6");
        assertEquals(4, MapView.centerX);
        Play.keys("5");
        assertEquals(2, GameThread.gameState.data.direction);
        assertNull(MapView.level.getTile(4, 4).occupant);
        assertEquals(0, MapView.level.getNpcs().size);
        assertEquals(0, GameThread.inputState);
    }

    @Test
    public void npcsTakeTurnsAHostileOneStepsTowardThePlayerAndAttacksTheFriendlyOneStays() throws Exception {
        Play.newGame();
        GameThread.introShown = false;
        Play.keys("2");
        // the first NPC next to the player brings the hint, once
        assertEquals(Strings.firstEncounter()[1], Play.dialogText());
        Play.keys("54");
        assertEquals("play", Play.screen());
        assertSame(World.npc(0), MapView.level.getTile(1, 1).occupant);
        Play.keys("68");
        Play.toCellar();
        World.npc(1).attackBonus = 100;
        Play.keys("8");
        assertSame(World.npc(1), MapView.level.getTile(3, 4).occupant);
        // Npc.act gives direction 6 to a step toward a lower column, so the NPC stepped left onto
        // (3, 4).
        assertEquals(6, World.npc(1).direction);
        assertEquals(20, GameThread.gameState.data.value);
        // Now the NPC stands next to the player, so Npc.act attacks instead of stepping: the value
        // drops and the NPC stays on (3, 4).
        Play.keys("8");
        assertTrue(GameThread.gameState.data.value < 20);
        assertSame(World.npc(1), MapView.level.getTile(3, 4).occupant);
    }

    @Test
    public void atZeroHitPointsLevDiesAndTheMainMenuReturns() throws Exception {
        Play.newGame();
        World.npc(1).hostile = false;
        Play.toCellar();
        Play.keys("666888");
        assertEquals("Lev died. <br> Be more careful the next time.", Play.dialogText());
        Play.keys("5");
        assertTrue(Play.atMainMenu());
    }
}
