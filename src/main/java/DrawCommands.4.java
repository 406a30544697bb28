public final class DrawCommands {

    public static void executeCommand(Node engine, Node src) {
        switch (src.kind) {
            case 69:
                paintRegion(src.x, src.y, src.width, src.height,
                        src.originX != 0,
                        ((short[]) src.data[2])[0],
                        ((short[]) src.data[2])[1],
                        ((short[]) src.data[2])[2], engine);
                return;
            case 174: {
                if (src.data[5] == null)
                    return;
                Node image = (Node) src.data[5];
                Util.drawWidget(Util.getSource(0, src), engine, src.x, src.y, src.width, src.height, src.originX != 0,
                        src.originY != 0, src.style != 0, GameLogic.getParam(0, src) != 0, image);
                return;
            }
            case 178: {
                TextBuffer text = (TextBuffer) src.data[5];
                Node font = (Node) src.data[4];
                // An empty text buffer draws nothing, whatever the font.
                if (text.data[0] != 0) {
                    if (font == null) {
                        return;
                    }
                    if (src.originX != 0 && GameLogic.getParam(1, src) > 1) {
                        // each entry packs the last character index in the high half and the first in the low half
                        int[] lineRanges = (int[]) src.data[6];
                        short lineCount = GameLogic.getParam(1, src);
                        short baseX = src.x;
                        short baseY = src.y;
                        short boxWidth = src.width;
                        short boxHeight = src.height;
                        short firstLine = GameLogic.getParam(0, src);
                        byte align = (byte) src.style;
                        short[] lineWidths = (short[]) src.data[7];
                        if (font == null) {
                            return;
                        }
                        int lineHeight = GameCore.getLineHeight(font);
                        // The first line is measured without the inter-line gap, so a line hidden
                        // above only counts once its glyph part, not its gap, is past the clip
                        // top.
                        int firstLineHeight = lineHeight - GameCore.getLineGap(font);
                        short screenX = (short) (baseX + engine.originX);
                        short originY = engine.originY;
                        short screenY = (short) (baseY + originY);
                        // Sums are cast back to short so the comparison matches the 16-bit
                        // coordinates the engine stores.
                        boolean fitsHorizontally = screenX >= engine.x
                                && (short) (screenX + boxWidth - 1) <= (short) (engine.x + engine.width - 1);
                        short clipTop = engine.y;
                        short clipBottom = (short) (engine.y + engine.height - 1);
                        short boxBottom = (short) (screenY + boxHeight - 1);
                        int hiddenAbove = clipTop - screenY;
                        int line = firstLine;
                        int visibleTop = screenY;
                        // skip the lines that lie above the clip area
                        if (hiddenAbove > 0) {
                            visibleTop = screenY + hiddenAbove;
                            if (hiddenAbove > firstLineHeight) {
                                // Example: firstLineHeight 10, lineHeight 12, hiddenAbove 30 gives
                                // line = firstLine + 1 + 20/12 = firstLine + 2; every later line
                                // is then a full lineHeight tall.
                                line = firstLine + 1 + (hiddenAbove - firstLineHeight) / lineHeight;
                                firstLineHeight = lineHeight;
                            }
                        }
                        // Nothing is drawn when every stored line lies above the clip area.
                        if (line > lineCount - 1) {
                            return;
                        }
                        short visibleBottom = boxBottom;
                        if (boxBottom > clipBottom) {
                            visibleBottom = clipBottom;
                        }
                        int skippedHeight = (line - firstLine) * lineHeight;
                        // drawY is back in box-local coordinates, so the engine origin added for
                        // the clip test is taken off again.
                        short drawY = (short) (screenY - engine.originY + skippedHeight);
                        int visibleTopLocal = visibleTop - originY;
                        int visibleBottomLocal = visibleBottom - originY;
                        int index = line;
                        int lineTop = baseY + skippedHeight;
                        int lineEnd = lineTop + firstLineHeight;
                        do {
                            // A line is flagged unclipped only when the whole box fits
                            // horizontally and the line lies fully inside the visible vertical
                            // range; otherwise drawText must clip it.
                            engine.unclipped = (short) ((fitsHorizontally && lineTop >= visibleTopLocal
                                    && lineEnd - 1 <= visibleBottomLocal) ? 1 : 0);
                            // Both indices are inclusive, so the character count is end - start +
                            // 1.
                            int end = lineRanges[index] >> 16;
                            int start = lineRanges[index] & 0xffff;
                            GameLogic.drawText(engine, text,
                                    (short) (baseX + GameCore.alignOffset(align, boxWidth, lineWidths[index])), drawY,
                                    start, end - start + 1, font);
                            drawY += lineHeight;
                            // The loop always draws at least the first visible line; it stops once
                            // the next line's top passes the visible bottom or the stored lines
                            // run out.
                            index++;
                            lineTop = lineEnd;
                            lineEnd += lineHeight;
                        } while (index < lineCount && lineTop <= visibleBottomLocal);
                        // The unclipped flag is reset so later draws on this engine clip again.
                        engine.unclipped = 0;
                        return;
                    }
                    short baseX = src.x;
                    short baseY = src.y;
                    short boxWidth = src.width;
                    short boxHeight = src.height;
                    byte align = (byte) src.style;
                    int length = ((int[]) src.data[3])[0];
                    short lineWidth = ((short[]) src.data[7])[0];
                    if (text.data[0] == 0) {
                        return;
                    }
                    short drawX = (short) (baseX + engine.originX);
                    short drawY = (short) (baseY + engine.originY);
                    short recX = engine.x;
                    short recY = engine.y;
                    short recW = engine.width;
                    short recH = engine.height;
                    // When the whole box is inside the clip rectangle, text is drawn with clipping
                    // off; a box that only partly overlaps is drawn clipped, and one outside the
                    // rectangle is skipped.
                    if (drawX >= recX && drawY >= recY && (short) (drawX + boxWidth - 1) <= (short) (recX + recW - 1)
                            && (short) (drawY + boxHeight - 1) <= (short) (recY + recH - 1)) {
                        engine.unclipped = 1;
                    } else {
                        boolean overlaps = drawX + boxWidth > recX && drawY + boxHeight > recY
                                && recX + recW > drawX && recY + recH > drawY;
                        if (!overlaps)
                            return;
                    }
                    // Single-line text takes its character count from data[3] and its width from
                    // the first entry of data[7] for alignment.
                    GameLogic.drawText(engine, text, (short) (baseX + GameCore.alignOffset(align, boxWidth, lineWidth)),
                            baseY, 0, length, font);
                    engine.unclipped = 0;
                }
                return;
            }
            case 199: {
                Node img = (Node) src.data[3];
                if (img == null)
                    return;
                int anchor = 0;
                if (src.originX == 0) {
                    if (src.originY != 0)
                        anchor |= 65536;
                } else {
                    anchor |= 131072;
                    if (src.originY != 0)
                        anchor |= 65536;
                }
                // The low byte is always set; the flags from originX and originY sit in bits 17
                // and 16 above it.
                anchor |= 255;
                anchor = withFlags(anchor, src.style != 0, GameLogic.getParam(0, src) != 0);
                // Without style or parameter 0 the image goes through the clipped-image path;
                // otherwise it is drawn as a sprite stretched over the node's box.
                if (src.style == 0
                        && GameLogic.getParam(0, src) == 0) {
                    GameCore.drawClippedImage(img, GameLogic.getDrawX(src), Util.getDrawY(src), (short) 0, (short) 0,
                            getLength(src), getSlotIndex(src), anchor, engine);
                    return;
                }
                short imgHeight = img.height;
                short imgSpan = getSpan(img);
                drawSprite(img, img.height, getSpan(img), (short) 0, (short) 0, (short) 0, (short) 0, imgHeight,
                        imgSpan, src.x, src.y, src.width, src.height, anchor, engine);
                return;
            }
            case 207: {
                short[] bounds = Util.getBounds(src);
                short sx = bounds[0];
                short sy = bounds[1];
                short sw = bounds[2];
                short sh = bounds[3];
                // each frame takes eight shorts in the table
                int frameCount = ((short[]) ((Node) src.data[6]).data[1]).length >> 3;
                Node subForm = (Node) src.data[6];
                Node panelInfo = (Node) subForm.data[0];
                short topHeight = GameLogic.getCell(0, 3, (short[]) subForm.data[1]);
                short topMiddleHeight = GameLogic.getCell(1, 3, (short[]) subForm.data[1]);
                short leftWidth = GameLogic.getCell(0, 2, (short[]) subForm.data[1]);
                short rightWidth = GameLogic.getCell(2, 2, (short[]) subForm.data[1]);
                // Derived from frame 2's cells 6 and 4 minus its width; the same offset shifts the
                // right column and, with enough frames, the side and bottom-right pieces.
                int rightInset = GameLogic.getCell(2, 6, (short[]) subForm.data[1])
                        - GameLogic.getCell(2, 4, (short[]) subForm.data[1]) - rightWidth;
                short sideLeftWidth = 0;
                short sideRightWidth = 0;
                short bottomLeftWidth = 0;
                short bottomRightWidth = 0;
                int fitTopHeight = topHeight;
                int fitTopMiddleHeight = topMiddleHeight;
                short bottomHeight = 0;
                int bottomRightInsetY = 0;
                short bottomMiddleHeight = 0;
                int bottomRightInsetX = 0;
                int bottomInsetY = 0;
                int cornerInsetX = 0;
                if (frameCount > 3) {
                    short bottomCell = GameLogic.getCell(5, 3, (short[]) subForm.data[1]);
                    bottomHeight = bottomCell;
                    bottomMiddleHeight = GameLogic.getCell(6, 3, (short[]) subForm.data[1]);
                    sideLeftWidth = GameLogic.getCell(3, 2, (short[]) subForm.data[1]);
                    sideRightWidth = GameLogic.getCell(4, 2, (short[]) subForm.data[1]);
                    bottomLeftWidth = GameLogic.getCell(5, 2, (short[]) subForm.data[1]);
                    bottomRightWidth = GameLogic.getCell(7, 2, (short[]) subForm.data[1]);
                    cornerInsetX = rightInset;
                    bottomRightInsetX = rightInset;
                    bottomInsetY = GameLogic.getCell(5, 7, (short[]) subForm.data[1])
                            - GameLogic.getCell(5, 5, (short[]) subForm.data[1]) - bottomCell;
                    bottomRightInsetY = bottomInsetY;
                }
                int fitBottomHeight = bottomHeight;
                int fitBottomMiddleHeight = bottomMiddleHeight;
                // shrink top and bottom rows when the panel is too low for both
                if (frameCount > 3 && sh < topHeight + bottomHeight) {
                    // Example: sh 20, top 15, bottom 15 gives half 10, so each row gets 10; with
                    // top 6 the bottom row gets 14 and the top keeps its full height.
                    int half = sh / 2;
                    if (topHeight < half) {
                        fitBottomHeight = sh - topHeight;
                    } else if (bottomHeight < half) {
                        fitTopHeight = sh - bottomHeight;
                    } else {
                        fitTopHeight = half;
                        fitBottomHeight = sh - half;
                    }
                    // The middle strips may never be taller than the row they sit in.
                    if (fitTopHeight < topMiddleHeight)
                        fitTopMiddleHeight = fitTopHeight;
                    if (fitBottomHeight < fitBottomMiddleHeight)
                        fitBottomMiddleHeight = fitBottomHeight;
                }
                int fitLeftWidth = leftWidth;
                int fitRightWidth = rightWidth;
                int fitSideLeftWidth = sideLeftWidth;
                int fitBottomLeftWidth = bottomLeftWidth;
                int fitSideRightWidth = sideRightWidth;
                int fitBottomRightWidth = bottomRightWidth;
                // shrink left and right columns when the panel is too narrow for both
                if (sw < leftWidth + rightWidth) {
                    int half = sw / 2;
                    if (leftWidth < half) {
                        fitRightWidth = sw - leftWidth;
                    } else if (rightWidth < half) {
                        fitLeftWidth = sw - rightWidth;
                    } else {
                        fitLeftWidth = half;
                        fitRightWidth = sw - half;
                    }
                    if (fitLeftWidth < fitSideLeftWidth)
                        fitSideLeftWidth = fitLeftWidth;
                    if (fitRightWidth < fitSideRightWidth)
                        fitSideRightWidth = fitRightWidth;
                    // Bottom corners follow the fitted top corners only when the panel is shrunk;
                    // otherwise they keep their own widths.
                    fitBottomLeftWidth = fitLeftWidth;
                    fitBottomRightWidth = fitRightWidth;
                }
                int middleX = sx + fitLeftWidth;
                int middleWidth = sw - fitLeftWidth - fitRightWidth;
                int innerHeight = sh - fitTopHeight - fitBottomHeight;
                int innerWidth = sw - fitSideLeftWidth - fitSideRightWidth;
                int bottomMiddleWidth = sw - fitBottomLeftWidth - fitBottomRightWidth;
                int innerY = sy + fitTopHeight;
                int innerX = sx + fitSideLeftWidth;
                if (frameCount >= 8) {
                    int headerHeight = innerHeight;
                    // The header band is at most 14 pixels high, and less when the inner area is
                    // lower.
                    if (14 < innerHeight)
                        headerHeight = 14;
                    // The body background is painted before the icon, header band and buttons so
                    // they are drawn on top of it.
                    paintRegion((short) innerX, (short) innerY, (short) innerWidth, (short) innerHeight, true,
                            ((short[]) src.data[7])[0], ((short[]) src.data[7])[1], ((short[]) src.data[7])[2],
                            engine);
                    int iconWidth = GameLogic.getCell(11, 2, (short[]) subForm.data[1]);
                    if (innerWidth < iconWidth)
                        iconWidth = innerWidth;
                    int remainingHeight = innerHeight - headerHeight;
                    int iconHeight = GameLogic.getCell(11, 3, (short[]) subForm.data[1]);
                    if (remainingHeight < iconHeight)
                        iconHeight = remainingHeight;
                    int bodyY = innerY + headerHeight;
                    if (Util.hasFlag(2, src)) {
                        Util.drawTile(panelInfo, (short) innerX, (short) bodyY,
                                GameLogic.getCell(11, 0, (short[]) subForm.data[1]),
                                GameLogic.getCell(11, 1, (short[]) subForm.data[1]),
                                (short) iconWidth, (short) iconHeight, false, false,
                                engine);
                    }
                    if (Util.hasFlag(4, src)) {
                        paintRegion((short) innerX, (short) innerY, (short) innerWidth, (short) headerHeight, true,
                                ((short[]) src.data[8])[0], ((short[]) src.data[8])[1], ((short[]) src.data[8])[2],
                                engine);
                    }
                    int buttonWidth = GameLogic.getCell(8, 2, (short[]) subForm.data[1]);
                    if (innerWidth < buttonWidth)
                        buttonWidth = innerWidth;
                    short buttonHeight = GameLogic.getCell(8, 3, (short[]) subForm.data[1]);
                    if (Util.hasFlag(1, src)) {
                        short buttonX = (short) (sx + fitSideLeftWidth + innerWidth - cornerInsetX - buttonWidth);
                        short buttonY = (short) innerY;
                        short buttonSrcX = GameLogic.getCell(8, 0, (short[]) subForm.data[1]);
                        // When the inner area is narrower than the button, the source is moved
                        // right by the shortfall so the button's right part stays visible.
                        int cropX = GameLogic.getCell(8, 2, (short[]) subForm.data[1]) - innerWidth;
                        if (cropX < 0)
                            cropX = 0;
                        Util.drawTile(panelInfo, buttonX, buttonY, (short) (buttonSrcX + cropX),
                                GameLogic.getCell(8, 1, (short[]) subForm.data[1]), (short) buttonWidth,
                                buttonHeight, false, false, engine);
                    }
                    if (Util.hasFlag(32, src) || Util.hasFlag(64, src)) {
                        // Flag 32 takes precedence over 64 when both are set.
                        int frame = Util.hasFlag(32, src) ? 9 : 10;
                        Util.drawTile(panelInfo, (short) (sx + bottomLeftWidth),
                                (short) (innerY + innerHeight - bottomInsetY - buttonHeight),
                                GameLogic.getCell(frame, 0, (short[]) subForm.data[1]),
                                GameLogic.getCell(frame, 1, (short[]) subForm.data[1]), (short) buttonWidth,
                                buttonHeight, false, false, engine);
                    }
                }
                // The frame is drawn after the inner content so its edges cover the body's border.
                Util.drawTile(panelInfo, (short) (sx + GameLogic.getCell(0, 4, (short[]) subForm.data[1])),
                        (short) (sy + GameLogic.getCell(0, 5, (short[]) subForm.data[1])),
                        GameLogic.getCell(0, 0, (short[]) subForm.data[1]),
                        GameLogic.getCell(0, 1, (short[]) subForm.data[1]), (short) fitLeftWidth,
                        (short) fitTopHeight, false, false, engine);
                Util.drawTileFill(panelInfo, GameLogic.getCell(1, 0, (short[]) subForm.data[1]),
                        GameLogic.getCell(1, 1, (short[]) subForm.data[1]),
                        GameLogic.getCell(1, 2, (short[]) subForm.data[1]), topMiddleHeight, (short) middleX,
                        (short) (sy + GameLogic.getCell(1, 5, (short[]) subForm.data[1])), (short) middleWidth,
                        (short) fitTopMiddleHeight, engine);
                // The right pieces take their source from the right edge of the frame, shifted by
                // the width cut off, so a narrowed column keeps its outer border.
                Util.drawTile(panelInfo, (short) (middleX + middleWidth - rightInset),
                        (short) (sy + GameLogic.getCell(2, 5, (short[]) subForm.data[1])),
                        (short) (GameLogic.getCell(2, 0, (short[]) subForm.data[1]) + rightWidth - fitRightWidth),
                        GameLogic.getCell(2, 1, (short[]) subForm.data[1]),
                        (short) fitRightWidth, (short) fitTopHeight, false, false, engine);
                if (frameCount > 3) {
                    Util.drawTileFill(panelInfo, GameLogic.getCell(3, 0, (short[]) subForm.data[1]),
                            GameLogic.getCell(3, 1, (short[]) subForm.data[1]), sideLeftWidth,
                            GameLogic.getCell(3, 3, (short[]) subForm.data[1]),
                            (short) (sx + GameLogic.getCell(3, 4, (short[]) subForm.data[1])), (short) innerY,
                            (short) fitSideLeftWidth, (short) innerHeight, engine);
                    Util.drawTileFill(panelInfo,
                            (short) (GameLogic.getCell(4, 0, (short[]) subForm.data[1]) + sideRightWidth
                                    - fitSideRightWidth),
                            GameLogic.getCell(4, 1, (short[]) subForm.data[1]), sideRightWidth,
                            GameLogic.getCell(4, 3, (short[]) subForm.data[1]),
                            (short) (sx + fitSideLeftWidth + innerWidth - cornerInsetX), (short) innerY,
                            (short) fitSideRightWidth, (short) innerHeight, engine);
                    // The source y is moved down by the height cut off, so a shrunk bottom row
                    // keeps its lower edge.
                    Util.drawTile(panelInfo,
                            (short) (sx + GameLogic.getCell(5, 4, (short[]) subForm.data[1])),
                            (short) (innerY + innerHeight - bottomInsetY),
                            GameLogic.getCell(5, 0, (short[]) subForm.data[1]),
                            (short) (GameLogic.getCell(5, 1, (short[]) subForm.data[1]) + bottomHeight
                                    - fitBottomHeight),
                            (short) fitBottomLeftWidth,
                            (short) fitBottomHeight, false, false, engine);
                    Util.drawTileFill(panelInfo, GameLogic.getCell(6, 0, (short[]) subForm.data[1]),
                            (short) (GameLogic.getCell(6, 1, (short[]) subForm.data[1]) + bottomMiddleHeight
                                    - fitBottomMiddleHeight),
                            GameLogic.getCell(6, 2, (short[]) subForm.data[1]), bottomMiddleHeight,
                            (short) (sx + bottomLeftWidth),
                            (short) (innerY + (sh - fitTopHeight - fitBottomMiddleHeight) - bottomInsetY),
                            (short) bottomMiddleWidth, (short) fitBottomMiddleHeight, engine);
                    Util.drawTile(panelInfo,
                            (short) (sx + fitBottomLeftWidth + bottomMiddleWidth - bottomRightInsetX),
                            (short) (innerY + innerHeight - bottomRightInsetY),
                            (short) (GameLogic.getCell(7, 0, (short[]) subForm.data[1]) + bottomRightWidth
                                    - fitBottomRightWidth),
                            (short) (GameLogic.getCell(7, 1, (short[]) subForm.data[1])
                                    + GameLogic.getCell(7, 3, (short[]) subForm.data[1]) - fitBottomHeight),
                            (short) fitBottomRightWidth, (short) fitBottomHeight, false, false, engine);
                }
                // The node's default rendering runs after the panel, as it does for every unlisted
                // kind.
                Util.renderDefault(engine, src);
                return;
            }
            default:
                Util.renderDefault(engine, src);
        }
    }

    public static void setTableValue(Node state, int index, int value) {
        int[] table = (int[]) state.data[1];
        // Each table entry spans three ints; this sets the middle one, so index 2 writes element
        // 7.
        table[index * 3 + 1] = value;
    }
}
