/*
 * Paints a profile page for a player slot: the slot itself, optionally a monster sprite with a
 * health bar beside it, then text lines for the name, bonuses, an entry text that may scroll and,
 * when details are on, an extra stat. The monster's current frame comes from
 * MonsterSprite.frameTable indexed by direction and frame, and that frame index selects both the
 * offsets and the image. Sprites with id 2000 or more draw from a per-frame image, while lower ids
 * cut a region out of a shared sheet.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class MonsterDetailEntry extends MenuEntry {
   private final PlayerSlot slot;
   private final MonsterSprite monster;
   private final FriendEntry entry;

   MonsterDetailEntry(PlayerSlot slot, MonsterSprite monster, FriendEntry entry) {
      super(null, null);
      this.slot = slot;
      this.monster = monster;
      this.entry = entry;
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // The x and y arguments are ignored; the slot is centred on the shop grid at a fixed scaled
      // height.
      this.slot.paint(graphics, ShopScreen.gridWidth / 2, 37 * Layout.scale, true);
      if (this.monster != null) {
         int spriteX = ShopScreen.gridWidth / 2 + 15 * Layout.scale;
         int spriteY = 37 * Layout.scale;
         int health = this.slot.healthPercent;
         SpriteInfo info;
         // A sprite info id of -1 skips both the health bar and the sprite.
         if ((info = (SpriteInfo)ImageBank.getDrawable(monster.slot.spriteId)).id != -1) {
            // The bar's vertical anchor follows the current frame's Y offset, so it moves with the
            // animation.
            int barY = spriteY + info.offsetsY[MonsterSprite.frameTable[monster.direction][monster.frame]];
            // Health bar above the sprite.
            Painter.fillRect(spriteX - 10, barY - 10, 20, 3, 11381824, graphics);
            graphics.setColor(11072024);
            graphics.drawRect(spriteX - 10, barY - 10, 20, 3);
            // The fill scales the health percent to the 20-pixel bar: 50% gives 10 pixels and 100%
            // gives 20.
            Painter.fillRect(spriteX - 9, barY - 9, health * 20 / 100, 2, 16644608, graphics);
            if (info.id >= 2000) {
               ImageData frameImage;
               if ((frameImage = ImageBank.getFrameImage(info.frameIds[MonsterSprite.frameTable[monster.direction][monster.frame]])).status != -1) {
                  // The marker index is 0 when the monster is highlighted and 1 otherwise.
                  graphics.drawImage(MonsterSprite.markers[monster.highlighted ? 0 : 1], spriteX, spriteY - 1, 3);
                  graphics.drawRegion(
                     frameImage.image,
                     0,
                     0,
                     frameImage.width,
                     frameImage.height,
                     monster.transform,
                     spriteX
                        + info.offsetsX[MonsterSprite.frameTable[monster.direction][monster.frame]] * ScreenScale.factor
                        - (monster.transform == SpriteTransform.MIRROR
                           ? (info.offsetsX[MonsterSprite.frameTable[monster.direction][monster.frame]] * Layout.scale << 1) + frameImage.width * Layout.scale
                           : 0),
                     barY + monster.yOffset,
                     0
                  );
               }
            } else {
               FrameInfo region = ImageBank.frameInfos[info.frameIds[MonsterSprite.frameTable[monster.direction][monster.frame]]];
               graphics.drawImage(MonsterSprite.markers[monster.highlighted ? 0 : 1], spriteX, spriteY - 1, 3);
               // The source rectangle in the sheet is the frame region multiplied by
               // ScreenScale.factor.
               int srcX = region.x * ScreenScale.factor;
               int srcY = region.y * ScreenScale.factor;
               int srcWidth = region.width * ScreenScale.factor;
               int srcHeight = region.height * ScreenScale.factor;
               // When mirrored, x moves back by twice the X offset times Layout.scale plus the
               // region width times Layout.scale, placing the flipped frame on the other side of
               // spriteX.
               int destX = spriteX
                  + info.offsetsX[MonsterSprite.frameTable[monster.direction][monster.frame]] * ScreenScale.factor
                  - (monster.transform == SpriteTransform.MIRROR
                     ? (info.offsetsX[MonsterSprite.frameTable[monster.direction][monster.frame]] * Layout.scale << 1) + region.width * Layout.scale
                     : 0);
               int destY = barY + monster.yOffset;
               graphics.drawRegion(ImageBank.getSheet(region.sheetIndex).image, srcX, srcY, srcWidth, srcHeight, monster.transform, destX, destY, 0);
            }
         }
      }

      // Each line after the name advances through top += step, so a bonus line that is skipped
      // leaves no gap.
      int top = 40 * Layout.scale;
      int step = 15 * Layout.scale;
      GameCanvas.mediumFont.drawString(graphics, Strings.nameLabel + this.slot.name, 0, top, 0);
      // The local player's first stat line comes from Globals.bonuses. Other players use the
      // slot's primary values, and only in that branch is the percent left out when it is zero.
      if (this.slot.id == Globals.localPlayer.id) {
         if (Globals.bonuses.flat > 0 || Globals.bonuses.percent > 0) {
            GameCanvas.mediumFont
               .drawString(
                  graphics,
                  Strings.statLabels[0]
                     + Globals.bonuses.flat
                     + " + "
                     + Globals.bonuses.percent
                     + "%",
                  0,
                  top += step,
                  0
               );
         }
      } else if (this.slot.primaryBonus > 0 || this.slot.primaryPercent > 0) {
         GameCanvas.mediumFont
            .drawString(
               graphics,
               Strings.statLabels[0]
                  + this.slot.primaryBonus
                  + " + "
                  + (this.slot.primaryPercent > 0 ? this.slot.primaryPercent + "%" : ""),
               0,
               top += step,
               0
            );
      }

      if (this.slot.secondaryBonus > 0 || this.slot.secondaryPercent > 0) {
         GameCanvas.mediumFont
            .drawString(
               graphics,
               Strings.statLabels[1]
                  + this.slot.secondaryBonus
                  + " + "
                  + (this.slot.secondaryPercent > 0 ? this.slot.secondaryPercent + "%" : ""),
               0,
               top += step,
               0
            );
      }

      int offset = 0;
      // Only text wider than 125 scaled pixels scrolls, and a negative scroll offset is treated as
      // 0, so the text then stays at its start.
      if (this.entry.textWidth > 125 * Layout.scale) {
         this.entry.updateScroll(100 * Layout.scale);
         if (this.entry.scrollOffset >= 0) {
            offset = this.entry.scrollOffset;
         }
      }

      GameCanvas.mediumFont.drawString(graphics, this.entry.text, 0 - offset, top += step, 0);
      if (BattleManager.showDetails) {
         // Drawn one step below the entry text without advancing top.
         GameCanvas.mediumFont.drawString(graphics, Strings.extraLabel + this.slot.stats[3] + Strings.extraSuffix(), 0, top + step, 0);
      }
   }
}
