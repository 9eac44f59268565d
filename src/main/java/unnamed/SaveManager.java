/*
 * Saves and loads game state in MIDP record stores: two save slots, an init store and an update
 * store. saveGame writes the six character records through writeStateRecords and record 7 through
 * writeGlobalRecord, then records 8-10 and one record per section from AnimationData, and a
 * boolean flag record last. readStateRecords loads records 1-7 back into the live object list and
 * GameState. Records go in strictly ascending order through writeRecord, because addRecord takes
 * the next free ID. The is...Ready methods check a store's record count and can also require its
 * flag record to read false. When the bar argument is set, progress is drawn onto the shared
 * canvas Graphics.
 */
package unnamed;

import current.GameState;
import current.ItemData;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager
{
   /**
    * Store that restoreInitStore fills and that openInitStore and isInitStoreReady read.
    */
   private String initRmsName;
   /**
    * Store names indexed by slot number; saveGame, openSlotStore, isSlotReady and isSlotValid take
    * slot 0 or 1 as an index into this array.
    */
   public String[] saveSlotNames;
   private String upRmsName;
   /**
    * Reset for each position in writeStateRecords and written as that record's leading boolean:
    * true when a list entry exists at that position.
    */
   private boolean slotUsed;
   /**
    * The no-argument constructor leaves the canvas, the graphics and the images null, so only an
    * instance built with the two-argument constructor can draw the save bar.
    */
   private GameCanvas canvas;
   private Graphics graphics;
   private Image barImage;
   private Image barOkImage;
   /**
    * Top-left corner of the bar image, centred on the TitleCanvas screen size; saveGame moves it
    * 15 pixels lower for slot 1.
    */
   private int barX;
   private int barY;
   /**
    * Three equal-width frames cut from the orange bar image; drawProgressBar uses frame 0 for the
    * first column, frame 2 for the last and frame 1 in between.
    */
   private Sprite progressSprite;
   
   SaveManager()
   {
      this.initRmsName = "initrms";
      this.saveSlotNames = new String[] { "myrpg1", "myrpg2" };
      this.upRmsName = "uprms";
      this.slotUsed = false;
   }
   
   /**
    * Loads the bar graphics and centres the bar; an IOException during loading is ignored, and the
    * centring below reads barImage.
    */
   SaveManager(final GameCanvas cv, final Graphics gr) {
      this.initRmsName = "initrms";
      this.saveSlotNames = new String[] { "myrpg1", "myrpg2" };
      this.upRmsName = "uprms";
      this.slotUsed = false;
      this.graphics = gr;
      this.canvas = cv;
      try {
         this.barImage = Image.createImage("/images/system/info_savebar.png");
         this.barOkImage = Image.createImage("/images/system/info_savebar_ok.png");
         final Image image = Image.createImage("/images/system/info_bar_orange.png");
         // Each frame is a third of the image width; for example, a 12-pixel-wide image gives
         // three 4-pixel frames.
         this.progressSprite = new Sprite(image, image.getWidth() / 3, image.getHeight());
      }
      catch (IOException ex) {}
      // Centring example: a 240-pixel screen and a 200-pixel image give barX = 20.
      this.barX = (TitleCanvas.screenWidth - this.barImage.getWidth()) / 2;
      this.barY = (TitleCanvas.screenHeight - this.barImage.getHeight()) / 2;
   }
   
   /**
    * Writes records 1-6, then 7, then 8-10, then the sections, and the flag record last. A store
    * failure ends the save there, with no flag and no completed bar. slot must be 0 or 1.
    */
   final void saveGame(final AnimationData animData, final byte[] placeRecord, final boolean top, final boolean bar, final int slot) {
      try {
         // Records 1-6 and 7 are written before anything is drawn; each writer opens and closes
         // the store itself, and a store failure in either jumps to the catch below.
         this.writeStateRecords(this.saveSlotNames[slot]);
         this.writeGlobalRecord(this.saveSlotNames[slot]);
         // Both slots get the same x position; slot 1's bar sits 15 pixels lower than slot 0's.
         if (bar && slot == 0) {
            this.barX = (TitleCanvas.screenWidth - this.barImage.getWidth()) / 2;
            this.barY = (TitleCanvas.screenHeight - this.barImage.getHeight()) / 2;
         }
         else if (bar && slot == 1) {
            this.barX = (TitleCanvas.screenWidth - this.barImage.getWidth()) / 2;
            this.barY = (TitleCanvas.screenHeight - this.barImage.getHeight()) / 2 + 15;
         }
         final RecordStore rs = openOrCreateStore(this.saveSlotNames[slot]);
         if (bar) {
            this.graphics.drawImage(this.barImage, this.barX, this.barY, 0);
            this.canvas.flushGraphics();
         }
         try {
            if (rs != null) {
               if (bar) {
                  // Progress values are pixel columns for drawProgressBar, so 100 columns is a
                  // full bar. When bar is set, AnimationData.startLevel must be non-zero; for
                  // example, startLevel 4 gives steps of 25, 50 and 75 columns.
                  this.drawProgressBar(100 / AnimationData.startLevel, this.barX, this.barY);
               }
               // records 8, 9 and 10: init data, flags (0 = set) and counters as big-endian ints
               writeRecord(rs, placeRecord, 8);
               final byte[] switchBytes = new byte[animData.switches.length];
               if (bar) {
                  this.drawProgressBar(200 / AnimationData.startLevel, this.barX, this.barY);
               }
               // An inverted encoding: a true switch is stored as byte 0 and a false switch as
               // byte 1.
               for (int k = 0; k < animData.switches.length; ++k) {
                  if (animData.switches[k]) {
                     switchBytes[k] = 0;
                  }
                  else {
                     switchBytes[k] = 1;
                  }
               }
               writeRecord(rs, switchBytes, 9);
               final byte[] counterBytes = new byte[4 * animData.counters.length];
               if (bar) {
                  this.drawProgressBar(300 / AnimationData.startLevel, this.barX, this.barY);
               }
               for (int k = 0; k < animData.counters.length; ++k) {
                  // Example: counter 258 (0x00000102) becomes bytes 0, 0, 1, 2 at offsets 4k to
                  // 4k+3.
                  counterBytes[0 + k * 4] = (byte)(0xFF & animData.counters[k] >> 24);
                  counterBytes[1 + k * 4] = (byte)(0xFF & animData.counters[k] >> 16);
                  counterBytes[2 + k * 4] = (byte)(0xFF & animData.counters[k] >> 8);
                  counterBytes[3 + k * 4] = (byte)(0xFF & animData.counters[k]);
               }
               writeRecord(rs, counterBytes, 10);
               // rs is closed here, and the section loop below opens the store under a separate
               // handle.
               closeStore(rs);
               System.gc();
               // sections go from record 11 on; the store is reopened every ten sections
               int sectionCount = 0;
               RecordStore sectionStore = openOrCreateStore(this.saveSlotNames[slot]);
               for (int l = 0; l < animData.sectionIds.length; ++l) {
                  // At l = 0 the handle opened just above is closed and reopened at once, so every
                  // batch of ten sections starts on a fresh open.
                  if (l % 10 == 0) {
                     closeStore(sectionStore);
                     System.gc();
                     sectionStore = openOrCreateStore(this.saveSlotNames[slot]);
                  }
                  final byte[] section = animData.getSection(animData.sectionIds[l]);
                  if (bar) {
                     // Columns = 100 * min(4 + l, startLevel) / startLevel; for example, with
                     // startLevel 20 and l = 6 this gives 100 * 10 / 20 = 50. The value stops at
                     // 100 once 4 + l reaches startLevel.
                     this.drawProgressBar(100 * Math.min(4 + l, AnimationData.startLevel) / AnimationData.startLevel, this.barX, this.barY);
                  }
                  // A null section gets no record and leaves no gap, so a record number need not
                  // match its index in sectionIds.
                  if (section != null) {
                     writeRecord(sectionStore, section, 11 + sectionCount++);
                  }
               }
               closeStore(sectionStore);
               System.gc();
            }
            // The half-second pause comes after all sections; an interruption only cuts it short
            // and the flag is still written.
            Thread.sleep(500L);
         }
         catch (InterruptedException ex) {}
         final RecordStore flagStore = openOrCreateStore(this.saveSlotNames[slot]);
         // isSlotReady looks for the flag at this same number, 8 + startLevel. Because writeRecord
         // appends whenever the number is past the end, the flag lands at that ID only when the
         // store already holds exactly 7 + startLevel records.
         this.writeFlagRecord(flagStore, 7 + AnimationData.startLevel + 1, top);
         closeStore(flagStore);
      }
      catch (Exception ex2) {
         return;
      }
      // The completion image appears only after isSlotValid re-reads records 1-6 and finds that
      // they match the live items; the save then waits for a key press.
      if (bar && this.isSlotValid(slot)) {
         this.graphics.drawImage(this.barOkImage, this.barX, this.barY, 0);
         this.canvas.flushGraphics();
         TitleCanvas.waitForKey(this.canvas, 0);
      }
   }
   
   /**
    * Re-reads records 1-6 of a slot and compares each field with the live entry found by the
    * stored id, in the field order writeStateRecords uses. The first mismatch returns false, and
    * so does any exception, such as a missing slot store or an unknown id. Because
    * writeStateRecords stores negative values as 0, a live stat below zero always reads as a
    * mismatch.
    */
   private boolean isSlotValid(final int slot) {
      ByteArrayInputStream bis = null;
      DataInputStream dis = null;
      final RecordStore slotRms = this.openSlotStore(slot);
      try {
         for (int i = 1; i < 7; ++i) {
            final byte[] bytes = slotRms.getRecord(i);
            bis = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bis);
            // A record whose leading boolean is false holds nothing more and counts as matching.
            if (dis.readBoolean()) {
               final int id = dis.readInt();
               final ItemData item = RPGMIDlet.app.objectList.find(id);
               if (item.getHp() != dis.readInt()) {
                  return false;
               }
               if (item.getMp() != dis.readInt()) {
                  return false;
               }
               if (item.getAttack() != dis.readInt()) {
                  return false;
               }
               if (item.getDefense() != dis.readInt()) {
                  return false;
               }
               if (item.getMagicPower() != dis.readInt()) {
                  return false;
               }
               if (item.getMagicDefense() != dis.readInt()) {
                  return false;
               }
               if (item.getSpeed() != dis.readInt()) {
                  return false;
               }
               if (item.getHitRate() != dis.readInt()) {
                  return false;
               }
               if (item.getEvasion() != dis.readInt()) {
                  return false;
               }
               if (item.getCriticalRate() != dis.readInt()) {
                  return false;
               }
               if (item.getStrength() != dis.readInt()) {
                  return false;
               }
               if (item.getIntelligence() != dis.readInt()) {
                  return false;
               }
               if (item.getWisdom() != dis.readInt()) {
                  return false;
               }
               if (item.getVitality() != dis.readInt()) {
                  return false;
               }
               if (item.getAgility() != dis.readInt()) {
                  return false;
               }
               if (item.getLuck() != dis.readInt()) {
                  return false;
               }
               if (item.getResist() != dis.readInt()) {
                  return false;
               }
               if (item.getPoison() != dis.readInt()) {
                  return false;
               }
               if (item.getLevel() != dis.readInt()) {
                  return false;
               }
               if (item.getGold() != dis.readInt()) {
                  return false;
               }
               if (item.isInParty()) {
                  if (dis.readInt() != 1) {
                     return false;
                  }
               }
               else if (dis.readInt() != 0) {
                  return false;
               }
               // The stored count, which writeStateRecords always sets to 5, drives this loop, so
               // getSkillIds must return at least that many ids.
               final int numSkills = dis.readInt();
               final int[] skids = item.getSkillIds();
               for (int j = 0; j < numSkills; ++j) {
                  if (skids[j] != dis.readInt()) {
                     return false;
                  }
               }
               final int numnames = dis.readInt();
               final Vector names = item.getNames();
               for (int k = 0; k < numnames; ++k) {
                  // Names are compared in stored order, so a reordered name list counts as a
                  // mismatch.
                  if (!((String)names.elementAt(k)).equals(dis.readUTF())) {
                     return false;
                  }
               }
            }
            dis.close();
            bis.close();
         }
         return true;
      }
      catch (Exception e) {
         try {
            if (dis != null) {
               dis.close();
            }
            if (bis != null) {
               bis.close();
            }
         }
         catch (IOException ex2) {}
         return false;
      }
      finally {
         // The finally block closes the slot store on every path, including the early returns
         // inside the loop.
         closeStore(slotRms);
      }
   }
   
   /**
    * Writes one record per position 1-6 from the first six entries of itemList. Positions past the
    * end of the list get an unused record. Any exception stops the loop and leaves later records
    * unwritten; a store failure goes to the caller.
    */
   private void writeStateRecords(final String slotName) throws RecordStoreException {
      RecordStore rs = null;
      DataOutputStream dos = null;
      ByteArrayOutputStream bos = null;
      ItemData data = null;
      final Vector list = RPGMIDlet.app.objectList.entries;
      int id = 0;
      int hp = 0;
      int mp = 0;
      int at = 0;
      int de = 0;
      int ma = 0;
      int md = 0;
      int sp = 0;
      int hi = 0;
      int ev = 0;
      int cr = 0;
      int st = 0;
      int in = 0;
      int wi = 0;
      int vi = 0;
      int ag = 0;
      int lu = 0;
      int re = 0;
      int po = 0;
      int lv = 0;
      int ex = 0;
      try {
         for (int i = 1; i < 7; ++i) {
            // The store is opened and closed once for each of the six records.
            rs = openOrCreateStore(slotName);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            data = null;
            // Records match entries by list position: record i holds entry i - 1.
            if (i - 1 < list.size()) {
               data = (ItemData)list.elementAt(i - 1);
            }
            if (data != null) {
               this.slotUsed = true;
               // Negative values are written as 0, here and for every field below.
               if ((id = data.id) < 0) {
                  id = 0;
               }
               if ((hp = data.getHp()) < 0) {
                  hp = 0;
               }
               if ((mp = data.getMp()) < 0) {
                  mp = 0;
               }
               if ((at = data.getAttack()) < 0) {
                  at = 0;
               }
               if ((de = data.getDefense()) < 0) {
                  de = 0;
               }
               if ((ma = data.getMagicPower()) < 0) {
                  ma = 0;
               }
               if ((md = data.getMagicDefense()) < 0) {
                  md = 0;
               }
               if ((sp = data.getSpeed()) < 0) {
                  sp = 0;
               }
               if ((hi = data.getHitRate()) < 0) {
                  hi = 0;
               }
               if ((ev = data.getEvasion()) < 0) {
                  ev = 0;
               }
               if ((cr = data.getCriticalRate()) < 0) {
                  cr = 0;
               }
               if ((st = data.getStrength()) < 0) {
                  st = 0;
               }
               if ((in = data.getIntelligence()) < 0) {
                  in = 0;
               }
               if ((wi = data.getWisdom()) < 0) {
                  wi = 0;
               }
               if ((vi = data.getVitality()) < 0) {
                  vi = 0;
               }
               if ((ag = data.getAgility()) < 0) {
                  ag = 0;
               }
               if ((lu = data.getLuck()) < 0) {
                  lu = 0;
               }
               if ((re = data.getResist()) < 0) {
                  re = 0;
               }
               if ((po = data.getPoison()) < 0) {
                  po = 0;
               }
               if ((lv = data.getLevel()) < 0) {
                  lv = 0;
               }
               if ((ex = data.getGold()) < 0) {
                  ex = 0;
               }
               // Record layout: the used boolean; 21 ints (id, the 19 stats and gold); a party int
               // of 1 or 0; the skill count and that many ids; the name count and that many UTF
               // strings.
               dos.writeBoolean(this.slotUsed);
               dos.writeInt(id);
               dos.writeInt(hp);
               dos.writeInt(mp);
               dos.writeInt(at);
               dos.writeInt(de);
               dos.writeInt(ma);
               dos.writeInt(md);
               dos.writeInt(sp);
               dos.writeInt(hi);
               dos.writeInt(ev);
               dos.writeInt(cr);
               dos.writeInt(st);
               dos.writeInt(in);
               dos.writeInt(wi);
               dos.writeInt(vi);
               dos.writeInt(ag);
               dos.writeInt(lu);
               dos.writeInt(re);
               dos.writeInt(po);
               dos.writeInt(lv);
               dos.writeInt(ex);
               if (data.isInParty()) {
                  dos.writeInt(1);
               }
               else {
                  dos.writeInt(0);
               }
               // The skill count is fixed at 5, and exactly the first five ids are written, so
               // getSkillIds must return at least five entries.
               dos.writeInt(5);
               final int[] skids = data.getSkillIds();
               for (int j = 0; j < 5; ++j) {
                  dos.writeInt(skids[j]);
               }
               final int numnames = data.getNames().size();
               dos.writeInt(numnames);
               for (int k = 0; k < numnames; ++k) {
                  dos.writeUTF((String)data.getNames().elementAt(k));
               }
               dos.flush();
            }
            else {
               this.slotUsed = false;
               dos.writeBoolean(this.slotUsed);
               dos.flush();
            }
            // The record number is i, and i runs 1 to 6 in order, which keeps writeRecord's
            // ascending-fill rule.
            writeRecord(rs, bos.toByteArray(), i);
            dos.close();
            bos.close();
            closeStore(rs);
            System.gc();
         }
      }
      catch (RecordStoreException e) {
         // The store is closed before the exception is rethrown so that it is not left open.
         closeStore(rs);
         throw e;
      }
      catch (Exception ex2) {}
   }
   
   /**
    * Stores one boolean as record num. A store failure goes to the caller.
    */
   private void writeFlagRecord(final RecordStore rs, final int num, final boolean b) throws RecordStoreException {
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      final DataOutputStream dos = new DataOutputStream(bos);
      try {
         // writeBoolean produces a one-byte record, which readFlag reads back with readBoolean.
         dos.writeBoolean(b);
         writeRecord(rs, bos.toByteArray(), num);
         dos.close();
         bos.close();
      }
      catch (IOException ex) {}
   }
   
   // record 7: gold and both lists of id pairs; a store failure goes to the caller
   private void writeGlobalRecord(final String slotName) throws RecordStoreException {
      final RecordStore rs = openOrCreateStore(slotName);
      DataOutputStream dos = null;
      ByteArrayOutputStream bos = null;
      int gold = 0;
      try {
         bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         // A negative gold value is stored as 0.
         if ((gold = RPGMIDlet.app.gameState.gold) < 0) {
            gold = 0;
         }
         dos.writeInt(gold);
         // Layout after gold: the pair count, then two ints per pair; the second list follows in
         // the same form.
         int num = RPGMIDlet.app.gameState.items.size();
         dos.writeInt(num);
         for (int i = 0; i < num; ++i) {
            final int[] ids = (int[])RPGMIDlet.app.gameState.items.elementAt(i);
            dos.writeInt(ids[0]);
            dos.writeInt(ids[1]);
         }
         num = RPGMIDlet.app.gameState.secondPairs.size();
         dos.writeInt(num);
         for (int i = 0; i < num; ++i) {
            final int[] ids = (int[])RPGMIDlet.app.gameState.secondPairs.elementAt(i);
            dos.writeInt(ids[0]);
            dos.writeInt(ids[1]);
         }
         writeRecord(rs, bos.toByteArray(), 7);
         dos.close();
         bos.close();
      }
      catch (RecordStoreException e) {
         closeStore(rs);
         throw e;
      }
      catch (Exception ex) {}
      closeStore(rs);
   }
   
   /**
    * Loads records 1-7 from rs into the current items and state, then closes rs. On any exception
    * the store is closed and the remaining fields keep their old values.
    */
   final void readStateRecords(final RecordStore rs) {
      try {
         byte[] bytes = null;
         int skills = 0;
         ItemData data = null;
         DataInputStream dis = null;
         ByteArrayInputStream bis = null;
         // The removed-items list is emptied before loading, even if the load later fails.
         RPGMIDlet.app.objectList.removedItems.removeAllElements();
         for (int i = 1; i < 7; ++i) {
            bytes = rs.getRecord(i);
            bis = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bis);
            data = null;
            // Entries are chosen by list position, the same way writeStateRecords chose them.
            if (i - 1 < RPGMIDlet.app.objectList.entries.size()) {
               data = (ItemData)RPGMIDlet.app.objectList.entries.elementAt(i - 1);
            }
            final Vector names = new Vector();
            if (dis.readBoolean()) {
               data.id = dis.readInt();
               data.setHp(dis.readInt());
               data.setMp(dis.readInt());
               data.setAttack(dis.readInt());
               data.setDefense(dis.readInt());
               data.setMagicPower(dis.readInt());
               data.setMagicDefense(dis.readInt());
               data.setSpeed(dis.readInt());
               data.setHitRate(dis.readInt());
               data.setEvasion(dis.readInt());
               data.setCriticalRate(dis.readInt());
               data.setStrength(dis.readInt());
               data.setIntelligence(dis.readInt());
               data.setWisdom(dis.readInt());
               data.setVitality(dis.readInt());
               data.setAgility(dis.readInt());
               data.setLuck(dis.readInt());
               data.setResist(dis.readInt());
               data.setPoison(dis.readInt());
               data.setLevel(dis.readInt());
               // the stored gold value is skipped
               dis.readInt();
               if (dis.readInt() == 1) {
                  data.setInParty(true);
               }
               else {
                  data.setInParty(false);
               }
               // Skill ids are set by index; the count comes from the record.
               skills = dis.readInt();
               for (int j = 0; j < skills; ++j) {
                  data.setSkillId(j, dis.readInt());
               }
               skills = dis.readInt();
               for (int j = 0; j < skills; ++j) {
                  names.addElement(dis.readUTF());
               }
               // The loaded names replace the entry's whole name list.
               data.setNameList(names);
            }
            dis.close();
            bis.close();
         }
         // reset runs after the six character records and before record 7 is read.
         RPGMIDlet.app.objectList.reset();
         bytes = rs.getRecord(7);
         bis = new ByteArrayInputStream(bytes);
         dis = new DataInputStream(bis);
         final GameState state = RPGMIDlet.app.gameState;
         // Gold comes from record 7; the per-character gold value was skipped above.
         state.gold = dis.readInt();
         final Vector list = new Vector();
         int num = dis.readInt();
         for (int i = 0; i < num; ++i) {
            final int[] ids = { dis.readInt(), dis.readInt() };
            list.addElement(ids);
         }
         // Both pair lists are replaced with newly built vectors, not merged with the old ones.
         RPGMIDlet.app.gameState.items = list;
         final Vector secondList = new Vector();
         num = dis.readInt();
         for (int i = 0; i < num; ++i) {
            final int[] ids = { dis.readInt(), dis.readInt() };
            secondList.addElement(ids);
         }
         RPGMIDlet.app.gameState.secondPairs = secondList;
         dis.close();
         bis.close();
         closeStore(rs);
      }
      catch (Exception ex) {
         closeStore(rs);
      }
   }
   
   /**
    * Writes records 1-7 to the update store, drawing 70 and then 100 columns, and writes record 8
    * as the flag. Exceptions are swallowed, and every path returns false.
    */
   final boolean applyUpdate(final boolean top, final boolean bar) {
      final RecordStore upRms = this.openOrCreateStore(this.upRmsName);
      if (bar) {
         this.graphics.drawImage(this.barImage, this.barX, this.barY, 0);
         this.canvas.flushGraphics();
      }
      try {
         if (upRms != null) {
            // The store is opened only to confirm that it can be opened or created; it is closed
            // at once because the writers below open it themselves.
            closeStore(upRms);
            this.writeStateRecords(this.upRmsName);
            if (bar) {
               this.drawProgressBar(70, this.barX, this.barY);
            }
            this.writeGlobalRecord(this.upRmsName);
            if (bar) {
               this.drawProgressBar(100, this.barX, this.barY);
            }
            final RecordStore urs = this.openOrCreateStore(this.upRmsName);
            // The flag goes to record 8, the record isUpdateReady reads.
            this.writeFlagRecord(urs, 8, top);
            closeStore(urs);
         }
      }
      catch (Exception e) {}
      return false;
   }
   
   /**
    * Copies records 1-7 of rs into the init store and writes record 8 as the flag. Returns false
    * if any of records 1-7 cannot be read, and rs then stays open, or if the init store cannot be
    * opened or written.
    */
   final boolean restoreInitStore(final RecordStore rs, final boolean top) {
      boolean success = false;
      final Vector recs = new Vector();
      try {
         // All seven records are read into memory first, so rs can be closed before the init store
         // is opened.
         for (int i = 1; i <= 7; ++i) {
            final byte[] bytes = rs.getRecord(i);
            recs.addElement(bytes);
         }
         rs.closeRecordStore();
         final RecordStore nrs = openOrCreateStore(this.initRmsName);
         if (nrs == null) {
            return false;
         }
         for (int j = 1; j <= 7; ++j) {
            writeRecord(nrs, (byte[])recs.elementAt(j - 1), j);
         }
         // Record 8 holds the flag, the record isInitStoreReady reads.
         this.writeFlagRecord(nrs, 8, top);
         nrs.closeRecordStore();
         return true;
      }
      catch (RecordStoreNotFoundException e) {
         success = false;
      }
      catch (RecordStoreException e2) {
         success = false;
      }
      return success;
   }
   
   // adds the record when recNum is past the end, otherwise overwrites it
   private static void writeRecord(final RecordStore rs, final byte[] data, final int recNum) throws RecordStoreException {
      // addRecord takes the next free record ID, which equals recNum only when records 1 to
      // recNum-1 exist with no gaps. Stores must therefore be filled in ascending order. Errors,
      // a full store among them, go to the caller.
      if (recNum > rs.getNumRecords()) {
         rs.addRecord(data, 0, data.length);
      }
      else {
         rs.setRecord(recNum, data, 0, data.length);
      }
   }
   
   /**
    * Opens the init store only if it is already listed and never creates it. Any store error, or a
    * missing store, gives null. The caller must close a non-null result.
    */
   final RecordStore openInitStore() {
      RecordStore rs = null;
      try {
         if (storeExists(this.initRmsName)) {
            rs = RecordStore.openRecordStore(this.initRmsName, false);
         }
      }
      catch (RecordStoreFullException e) {
         rs = null;
      }
      catch (RecordStoreNotFoundException e2) {
         rs = null;
      }
      catch (RecordStoreException e3) {
         rs = null;
      }
      return rs;
   }
   
   /**
    * Same as openInitStore, for the slot store named by saveSlotNames[slot].
    */
   final RecordStore openSlotStore(final int slot) {
      RecordStore rs = null;
      try {
         if (storeExists(this.saveSlotNames[slot])) {
            rs = RecordStore.openRecordStore(this.saveSlotNames[slot], false);
         }
      }
      catch (RecordStoreFullException e) {
         rs = null;
      }
      catch (RecordStoreNotFoundException e2) {
         rs = null;
      }
      catch (RecordStoreException e3) {
         rs = null;
      }
      return rs;
   }
   
   /**
    * Same as openInitStore, for the update store.
    */
   final RecordStore openUpdateStore() {
      RecordStore rs = null;
      try {
         if (storeExists(this.upRmsName)) {
            rs = RecordStore.openRecordStore(this.upRmsName, false);
         }
      }
      catch (RecordStoreFullException e) {
         rs = null;
      }
      catch (RecordStoreNotFoundException e2) {
         rs = null;
      }
      catch (RecordStoreException e3) {
         rs = null;
      }
      return rs;
   }
   
   /**
    * Paints numBars frames one pixel apart, starting at x + 1 and 14 pixels below y, then flushes
    * once. For example, numBars 3 at x = 20 paints frames 0, 1 and 2 at x 21, 22 and 23. With
    * numBars 1 only frame 0 is drawn, because the i == 0 test comes first; with 0 only the flush
    * happens.
    */
   private void drawProgressBar(final int numBars, final int x, final int y) {
      for (int i = 0; i < numBars; ++i) {
         if (i == 0) {
            this.progressSprite.setFrame(0);
         }
         else if (i == numBars - 1) {
            this.progressSprite.setFrame(2);
         }
         else {
            this.progressSprite.setFrame(1);
         }
         this.progressSprite.setPosition(x + 1 + i, y + 14);
         this.progressSprite.paint(this.graphics);
      }
      this.canvas.flushGraphics();
   }
   
   /**
    * Names longer than 32 characters, the MIDP limit for record store names, return null without
    * trying. Otherwise the store is opened, or created, with authmode 1 (AUTHMODE_ANY) and
    * writable false, so per MIDP other suites may read it but not write it. Any store error gives
    * null.
    */
   private static RecordStore openOrCreateStore(final String storeName) {
      RecordStore rs = null;
      if (storeName.length() > 32) {
         return null;
      }
      try {
         rs = RecordStore.openRecordStore(storeName, true, 1, false);
      }
      catch (RecordStoreFullException e) {
         rs = null;
      }
      catch (RecordStoreNotFoundException e2) {
         rs = null;
      }
      catch (RecordStoreException e3) {
         rs = null;
      }
      return rs;
   }
   
   /**
    * MIDP counts opens per store, so each open needs a matching close before the store is really
    * closed. A null store is skipped, and close errors are ignored.
    */
   public static void closeStore(final RecordStore rs) {
      if (rs != null) {
         try {
            rs.closeRecordStore();
         }
         catch (RecordStoreNotOpenException e) {}
         catch (RecordStoreException e2) {}
      }
   }
   
   /**
    * Linear search of this suite's store names; listRecordStores returns null when the suite has
    * no stores, which gives false.
    */
   private static boolean storeExists(final String name) {
      boolean success = false;
      final String[] rmsList = RecordStore.listRecordStores();
      if (rmsList != null) {
         for (int i = 0; i < rmsList.length; ++i) {
            if (rmsList[i].equals(name)) {
               success = true;
               break;
            }
         }
      }
      return success;
   }
   
   /**
    * Ready means the init store exists with at least 8 records and, when checkFlag is set, that
    * readFlag on record 8 returns false. readFlag also returns false when the record cannot be
    * read, and that counts as ready too.
    */
   final boolean isInitStoreReady(final boolean checkFlag) {
      RecordStore rs = null;
      boolean success = false;
      try {
         rs = this.openInitStore();
         if (rs != null) {
            final int numRecords = rs.getNumRecords();
            if (numRecords >= 8) {
               if (checkFlag) {
                  if (!readFlag(rs, 8)) {
                     success = true;
                  }
               }
               else {
                  success = true;
               }
            }
         }
      }
      catch (RecordStoreNotOpenException e) {}
      finally {
         if (rs != null) {
            closeStore(rs);
         }
      }
      return success;
   }
   
   /**
    * Same test on a slot store with the threshold 8 + startLevel; for example, startLevel 20 needs
    * 28 records and reads the flag from record 28.
    */
   final boolean isSlotReady(final boolean checkFlag, final int slot) {
      RecordStore rs = null;
      boolean success = false;
      try {
         rs = this.openSlotStore(slot);
         if (rs != null) {
            final int numRecords = rs.getNumRecords();
            if (numRecords >= 7 + AnimationData.startLevel + 1) {
               if (checkFlag) {
                  if (!readFlag(rs, 7 + AnimationData.startLevel + 1)) {
                     success = true;
                  }
               }
               else {
                  success = true;
               }
            }
         }
      }
      catch (RecordStoreNotOpenException e) {}
      finally {
         if (rs != null) {
            closeStore(rs);
         }
      }
      return success;
   }
   
   /**
    * Same test on the update store with record 8; any exception gives false.
    */
   final boolean isUpdateReady(final boolean checkFlag) {
      RecordStore rs = null;
      boolean success = false;
      try {
         rs = this.openUpdateStore();
         if (rs != null) {
            final int numRecords = rs.getNumRecords();
            if (numRecords >= 8) {
               if (checkFlag) {
                  if (!readFlag(rs, 8)) {
                     success = true;
                  }
               }
               else {
                  success = true;
               }
            }
         }
      }
      catch (Exception ex) {}
      finally {
         if (rs != null) {
            closeStore(rs);
         }
      }
      return success;
   }
   
   /**
    * Returns the record's first byte as a boolean, or false on any store or read error.
    */
   private static boolean readFlag(final RecordStore rs, final int num) {
      boolean retVal = false;
      try {
         final ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(num));
         final DataInputStream dis = new DataInputStream(bais);
         retVal = dis.readBoolean();
      }
      catch (RecordStoreNotOpenException e) {}
      catch (InvalidRecordIDException e2) {}
      catch (RecordStoreException e3) {}
      catch (IOException ex) {}
      return retVal;
   }
}
