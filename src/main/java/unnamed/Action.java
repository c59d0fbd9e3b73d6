/*
 * Reads one scripted action from a stream and carries it out in two ways: apply changes session
 * state at once, and emit turns the action into a Command on a CommandQueue. The type byte read
 * first selects which fields the constructor fills and which branch apply and emit take, so the
 * three switches must agree on type numbers. Items and NPCs are read as indexes into
 * ResourceLoader lists, and emit turns them back into indexes with indexOf.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Action {
   public byte type;
   public ActionTarget target;
   public Rect region;
   public MapArea state;
   public byte targetState;
   public byte setStateType;
   public short value;
   public short textId;
   public byte increment;
   public Npc script;
   public SlotList data;

   /**
    * The stream holds a boolean that is read only to advance past it, then the type byte, then
    * that type's fields. Type 1 takes its area from the given areas list, while types 4 and 5 take
    * theirs from ResourceLoader's map elements. An unknown type throws.
    */
   public Action(DataInputStream stream, ObjectList areas, ActionReader reader) throws IOException {
      this.setStateType = 0;
      stream.readBoolean();
      this.type = stream.readByte();
      switch(this.type) {
      case 0:
         this.region = ActionReader.readRect(stream);
         return;
      case 1:
         this.state = (MapArea)areas.get(stream.readShort());
         this.targetState = stream.readByte();
         this.setStateType = stream.readByte();
         return;
      case 2:
      case 3:
         this.target = (ActionTarget)ResourceLoader.getItems().get(stream.readShort());
         return;
      case 4:
         this.target = (ActionTarget)ResourceLoader.getItems().get(stream.readShort());
         this.state = (MapArea)ResourceLoader.getMapElements().get(stream.readShort());
         return;
      case 5:
         this.target = (ActionTarget)ResourceLoader.getItems().get(stream.readShort());
         this.state = (MapArea)ResourceLoader.getMapElements().get(stream.readShort());
         return;
      case 6:
         // Type 6 falls through to read textId as types 7 and 8 do, so its layout is value
         // followed by textId.
         this.value = stream.readShort();
      case 7:
      case 8:
         this.textId = stream.readShort();
         return;
      case 9:
         this.increment = stream.readByte();
         return;
      case 10:
         this.region = ActionReader.readRect(stream);
         this.script = (Npc)ResourceLoader.getNpcs().get(stream.readShort());
         return;
      case 11:
         this.textId = stream.readShort();
         this.data = ActionReader.readSlotList(stream, reader);
         return;
      case 12:
         return;
      case 13:
         this.script = (Npc)ResourceLoader.getNpcs().get(stream.readShort());
         this.increment = stream.readByte();
         return;
      default:
         throw new RuntimeException((new StringBuffer("Could not load action-type ")).append(this.type).toString());
      }
   }

   /**
    * Applies the immediate effect. Types 1, 4, 5, 6, 7, 8, 10, 12 and 13 act only through emit.
    */
   public final void apply(Session session) throws Exception {
      switch(this.type) {
      case 0:
         session.setViewport(new Rect(this.region));
         return;
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 10:
      case 12:
      case 13:
         return;
      case 2:
         session.data.addItem(this.target);
         return;
      case 3:
         session.data.removeItem(this.target);
         return;
      case 9:
         // Adds increment and clamps only at the top: value 8, increment 5 and maxValue 10 give
         // 13, which is set back to 10. The sum is cast to short before the check.
         Counter counter;
         (counter = session.data).setValue((short)(counter.value + this.increment));
         if (counter.value > counter.maxValue) {
            counter.setValue(counter.maxValue);
         }

         return;
      case 11:
         MapView.showLevelInfo(this.text(), this.data);
         return;
      default:
         throw new RuntimeException((new StringBuffer("Could not interpret action-type ")).append(this.type).toString());
      }
   }

   /**
    * x and y are caller coordinates used by types 4 to 9. Types 0, 1, 10 and 13 take positions
    * from their own data, and types 2, 3 and 11 emit nothing.
    */
   public final void emit(CommandQueue queue, int x, int y) {
      switch(this.type) {
      case 0:
         queue.add(new Command((byte)1, this.region.column, this.region.row, null, (byte)4));
         return;
      case 1:
         {
            // Starts at 0, so modes 2 and 3 fall back to state 0 when their condition fails.
            byte nextState = 0;
            switch(this.setStateType) {
            // Mode 0 cycles: with stateCount 3, current 2 gives 3 and current 3 gives 0, so
            // stateCount itself is reached before wrapping.
            case 0:
               if (this.state.currentState + 1 > this.state.stateCount) {
                  nextState = 0;
               } else {
                  nextState = (byte)(this.state.currentState + 1);
               }
               break;
            case 1:
               nextState = this.targetState;
               break;
            case 2:
               // With stateCount 3, current 1 gives 2 but current 2 gives 0.
               if (this.state.currentState + 1 < this.state.stateCount) {
                  nextState = (byte)(this.state.currentState + 1);
               }
               break;
            case 3:
               // Moves to targetState only from the state numbered one below it.
               if (this.state.currentState + 1 == this.targetState) {
                  nextState = this.targetState;
               }
               break;
            default:
               throw new RuntimeException((new StringBuffer("Could not handle setStateType ")).append(this.setStateType).toString());
            }

            // The command targets the first listed position of the area on the current level.
            short[] cell = (short[])MapView.level.positionsOf(this.state).get(0);
            queue.add(new Command((byte)2, cell[0], cell[1], this.state, nextState));
            return;
         }
      case 4:
         {
            short itemIndex = ResourceLoader.getItems().indexOf(this.target);
            queue.add(new Command((byte)4, x, y, this.state, itemIndex));
            return;
         }
      case 5:
         {
            short itemIndex = ResourceLoader.getItems().indexOf(this.target);
            queue.add(new Command((byte)3, x, y, this.state, itemIndex));
            return;
         }
      case 6:
         queue.add(new Command((byte)7, x, y, this.textId, this.value));
         return;
      case 7:
         queue.add(new Command((byte)8, x, y, this.textId, (short)-1));
         return;
      case 8:
         queue.add(new Command((byte)9, x, y, this.textId, (short)-1));
         return;
      case 9:
         queue.add(new Command((byte)10, x, y, this.increment));
         return;
      case 10:
         queue.add(new Command((byte)13, this.region, ResourceLoader.getNpcs().indexOf(this.script)));
         return;
      case 12:
         queue.add(new Command((byte)14));
         return;
      case 13:
         {
            short[] position = MapView.level.getCounterPosition(this.script);
            // The increment is sent with the opposite sign, e.g. 2 becomes -2.
            queue.add(new Command((byte)6, position[0], position[1], ResourceLoader.getNpcs().indexOf(this.script), (byte)(-this.increment)));
            break;
         }
      default:
         break;
      }
   }

   private String text() {
      return Strings.get(this.textId);
   }
}
