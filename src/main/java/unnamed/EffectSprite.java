/*
 * Reads an effect request from the data stream, looks up its timing with AnimationData.getEffect
 * and cuts the named image into equal-width frames. draw then places the sprite over the player or
 * a matching object group, plays each frame once while sleeping its delay, and can hand the sprite
 * to Game to keep showing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EffectSprite extends Screen {

  private int targetId;
  private int frameIndex;
  private boolean stays;
  private boolean loops;
  private EffectConfig config;
  private Sprite sprite;

  EffectSprite(DataInputStream stream) {
    super.kind = 13;
    try {
      // The stream must hold int, int, boolean, boolean, int in this order; the effect id is used
      // only for the lookup.
      int effectId = stream.readInt();
      this.targetId = stream.readInt();
      this.stays = stream.readBoolean();
      this.loops = stream.readBoolean();
      this.frameIndex = stream.readInt();
      this.config = AnimationData.getEffect(effectId);
      Image image = null;
      Screen.buffer.delete(0, Screen.buffer.length());
      Screen.buffer.append("/images/");
      image = TitleCanvas.loadImage(Screen.buffer.append(this.config.imageName).toString());
      // Frames sit side by side in one row: a 300-pixel-wide sheet with 5 frames gives 60-pixel
      // frames, and integer division drops any remainder.
      this.sprite = new Sprite(image, image.getWidth() / this.config.frameCount,
          image.getHeight());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  final void draw() {
    int posX = 0, posY = 0;
    ObjectGroup group = null;

    int groupIndex = 0;
    while (groupIndex < Game.instance.level.objects.size()) {
      group = (ObjectGroup) Game.instance.level.objects.elementAt(groupIndex);
      // Id -1 uses the player, but only if at least one group exists. With no groups, or no
      // matching id, the position stays 0, 0.
      if (targetId == -1) {
        // Centres the effect on the actor's width and aligns it with the actor's bottom cell, then
        // moves it back by the config's cell offsets in whole cells.
        int width = (Game.instance.player.getWidth() - Actor.CELL) / 2;
        int height = Game.instance.player.getHeight() - Actor.CELL;
        posX = Game.instance.player.getX() + width - this.config.cellX * Actor.CELL;
        posY = Game.instance.player.getY() + height - this.config.cellY * Actor.CELL;
        break;
      }
      if (group.id == targetId) {
        int width = (group.frame.getWidth() - Actor.CELL) / 2;
        int height = group.frame.getHeight() - Actor.CELL;
        posX = group.frame.getX() + width - this.config.cellX * Actor.CELL;
        posY = group.frame.getY() + height - this.config.cellY * Actor.CELL;
        break;
      }
      groupIndex++;
    }

    // Only the drawn position includes the camera offset; effectX and effectY below are stored
    // without it.
    this.sprite.setPosition(posX + Game.instance.cameraX,
        posY + Game.instance.cameraY);

    // This loop blocks the caller for the sum of the delays, 900 ms for effect 1.
    int iteration = 0;
    while (iteration < this.config.frameCount) {
      Game.instance.renderFrame();
      this.sprite.paint(Game.instance.graphics);
      Game.instance.gameCanvas.flushGraphics();
      this.sprite.nextFrame();
      TitleCanvas.sleep(this.config.frameTimes[iteration]);
      iteration++;
    }

    // If neither flag is set the sprite is dropped after playing; if both are, the loops block
    // rewrites the same position and sprite and adds effectLoops and effectFrames.
    if (this.stays) {
      this.sprite.setFrame(this.frameIndex);

      Game.instance.effectX = posX;

      Game.instance.effectY = posY;

      Game.instance.effectSprite = this.sprite;
    }

    if (this.loops) {

      this.sprite.setFrame(this.frameIndex);
      Game.instance.effectX = posX;
      Game.instance.effectY = posY;

      Game.instance.effectLoops = this.loops;

      Game.instance.effectSprite = this.sprite;
      Game.instance.effectFrames = this.config.frameTimes;
    }
  }

}
