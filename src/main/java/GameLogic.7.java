public final class GameLogic
{
    public static void applyLayout(int action, boolean apply, Node source, Node target)
    {
        // When apply is true, values flow from source into target; when false, the same action
        // numbers copy target values back into source.
        if (apply)
        {
            short valueX = 0;
            short valueY = 0;
            // Only actions 1 to 3 read the source's slot 2 array; actions 4 and 5 leave both
            // values at zero and never cast that slot.
            if (action == 1 || action == 2 || action == 3)
            {
                // With a nonzero state the offset in slot 2 element 4 is added, e.g. [0]=10 and
                // [4]=5 give 15; without it the value is 10. The sum is cut to a short.
                valueX = ((byte)source.state != 0) ? ((short)(((int[])source.slots[2])[0] + ((int[])source.slots[2])[4])) : ((short)((int[])source.slots[2])[0]);
                valueY = (((byte)source.state != 0) ? ((short)(((int[])source.slots[2])[1] + ((int[])source.slots[2])[5])) : ((short)((int[])source.slots[2])[1]));
            }
            switch (action)
            {
                case 1:
                    GameCore.setPosition(valueX, valueY, target);
                    return;
                case 2:
                    GameCore.setDimensions(valueX, valueY, target);
                    return;
                case 3:
                    // Keeps the target's centre and resizes around it, e.g. x 100, length 40,
                    // width 20 gives 100 + 20 - 10 = 110. Halving by shift rounds odd sizes down.
                    GameCore.setStats((short)(getX(target) + (DrawCommands.getLength(target) >> 1) - (valueX >> 1)), (short)(Util.getTop(target) + (DrawCommands.getSlotIndex(target) >> 1) - (valueY >> 1)), valueX, valueY, target);
                    return;
                case 4:
                    {
                        short[] rect = DrawCommands.buildRect(source);
                        GameCore.setStats(rect[0], rect[1], rect[2], rect[3], target);
                        return;
                    }
                case 5:
                    // An odd total count turns the flag on and an even one turns it off.
                    setFlag(((DrawCommands.getTotalCount(source) & 1) == 1) ? true : false, target);
                    return;
                default:
                    return;
            }
        }
        else
        {
            switch (action)
            {
                case 1:
                    Util.drawNumber(target.x, target.y, source);
                    return;
                case 2:
                // Actions 2 and 3 both read back only the size, since the centring in action 3
                // can't be recovered from the target.
                case 3:
                    Util.drawNumber(target.width, target.height, source);
                    return;
                case 4:
                    Util.drawBounds(target.x, target.y, target.width, target.height, source);
                    return;
                case 5:
                    ((int[])source.slots[2])[4] = (DrawCommands.hasFlag(target) ? 1 : 0);
                    return;
                default:
                    return;
            }
        }
    }

    private static void setNameAt(int index, Text text, Node node)
    {
        // The index selects an entry from the stack held in slot 9.
        Node entry = (Node)GameCore.getStackItem(index, (Node)node.slots[9]);
        Util.setText(text, entry);
    }

    // Maps a character code to its class flags.
    public static int classifyChar(short ch)
    {
        // The comparisons against small constants use the signed ch, while range tests use code,
        // the unsigned 0..65535 value. Characters above 32767 are negative as shorts, so they can
        // only be caught by the range tests.
        int code = (int)(ch & 0xFFFF);
        if (ch == 0)
        {
            return 14;
        }
        if (ch == 32 || ch == 29 || ch == 173 || ch == 9)
        {
            return 14;
        }
        if (ch == 13 || ch == 10 || ch == 13)
        {
            return 30;
        }
        if (ch == 31)
        {
            return 32;
        }
        if (ch == 13)
        {
            return 30;
        }
        // The checks run upward and the first match wins, so each bound covers everything from the
        // previous bound plus one. For example '5' (53) gives 1156 and 'A' (65) gives 644. Moving
        // a test changes which range it takes.
        if (code <= 47)
        {
            return 2180;
        }
        if (code <= 57)
        {
            return 1156;
        }
        if (code <= 64)
        {
            return 2180;
        }
        if (code <= 90)
        {
            return 644;
        }
        if (code <= 96)
        {
            return 2180;
        }
        if (code <= 122)
        {
            return 644;
        }
        if (code <= 191)
        {
            return 2180;
        }
        if (code <= 255)
        {
            return 644;
        }
        if (code <= 974)
        {
            return 644;
        }
        if (code <= 1273)
        {
            return 644;
        }
        if (code <= 3630)
        {
            return 6;
        }
        if (code <= 3652)
        {
            return 6;
        }
        if (code <= 3632)
        {
            return 6;
        }
        if (code <= 3635)
        {
            return 6;
        }
        if (code <= 3653)
        {
            return 6;
        }
        if (code <= 3641)
        {
            return 4;
        }
        if (code <= 3633)
        {
            return 4;
        }
        if (code <= 3639)
        {
            return 4;
        }
        if (code <= 3659)
        {
            return 4;
        }
        if (code <= 3655)
        {
            return 4;
        }
        if (code <= 3662)
        {
            return 4;
        }
        if (code <= 3642)
        {
            return 4;
        }
        if (code <= 3673)
        {
            return 1030;
        }
        if (code <= 3631)
        {
            return 6;
        }
        if (code <= 3647)
        {
            return 6;
        }
        if (code <= 3654)
        {
            return 6;
        }
        if (code <= 3663)
        {
            return 6;
        }
        if (code <= 3675)
        {
            return 6;
        }
        if (code <= 3644)
        {
            return 14;
        }
        if (code <= 7923)
        {
            return 644;
        }
        if (code <= 8191)
        {
            return 644;
        }
        if (code <= 8213)
        {
            return 2180;
        }
        if (code <= 10174)
        {
            return 2180;
        }
        if (code <= 12288)
        {
            return 260;
        }
        if (code <= 12290)
        {
            return 324;
        }
        if (code <= 12352)
        {
            return 260;
        }
        if (code <= 12436)
        {
            return 326;
        }
        if (code <= 12444)
        {
            return 324;
        }
        if (code <= 12540)
        {
            return 326;
        }
        if (code <= 64045)
        {
            return 326;
        }
        if (code <= 65281)
        {
            return 2182;
        }
        if (code <= 65282)
        {
            return 2180;
        }
        if (code <= 65286)
        {
            return 2182;
        }
        if (code <= 65287)
        {
            return 2180;
        }
        if (code <= 65288)
        {
            return 2182;
        }
        if (code <= 65289)
        {
            return 2180;
        }
        if (code <= 65291)
        {
            return 2182;
        }
        if (code <= 65292)
        {
            return 2180;
        }
        if (code <= 65293)
        {
            return 2182;
        }
        if (code <= 65294)
        {
            return 2180;
        }
        if (code <= 65295)
        {
            return 2182;
        }
        if (code <= 65305)
        {
            return 1158;
        }
        if (code <= 65312)
        {
            return 2180;
        }
        if (code <= 65338)
        {
            return 646;
        }
        if (code <= 65340)
        {
            return 2182;
        }
        if (code <= 65341)
        {
            return 2180;
        }
        if (code <= 65344)
        {
            return 2182;
        }
        if (code <= 65370)
        {
            return 646;
        }
        if (code <= 65374)
        {
            return 2182;
        }
        if (code <= 65386)
        {
            return 324;
        }
        if (code <= 65437)
        {
            return 260;
        }
        if (code <= 65439)
        {
            return 324;
        }
        if (code <= 65509)
        {
            return 2182;
        }
        if (code <= 65518)
        {
            return 2180;
        }
        // Codes above 65518 get the same flags as the last range.
        return 2180;
    }

    public static boolean isRegularKind(Node node)
    {
        // Kinds 11, 4 and 3 are the only ones treated as not regular.
        return (byte)node.kind != 11 && (byte)node.kind != 4 && (byte)node.kind != 3;
    }

    public static void updateProducts(int value, Node node)
    {
        // Only type 55 nodes keep the product lists. Other nodes store the value in section 2 and
        // copy section 1 from the first child value.
        if (node.type != 55)
        {
            DrawCommands.setSectionValue(2, value, node);
            DrawCommands.setSectionValue(1, getIntValue(0, (Node)node.slots[1]), node);
            return;
        }
        // Section 4 is set first and cleared again at the end if no owned entry matches a product.
        DrawCommands.setSectionValue(4, value, node);
        if (!GameCore.isPaintable(node))
        {
            return;
        }
        // The product list is built once and cached in slot 2. If the bounds check fails, the slot
        // stays null and the count is 0, so the match loop below never indexes it.
        if ((Text[])node.slots[2] == null)
        {
            Text products = new Text(subsequence(GameCore.encodeString("MG_PRODUCTS")));
            int count = 0;
            if (GameCore.matchesBounds(products, node))
            {
                Text separator = new Text(GameCore.encodeString(","));
                Node productParts = new Node(products, separator);
                count = GameCore.countRuns(productParts);
                Text[] productEntries = GameCore.storeTriple(productParts, count, node);
                node.slots[2] = productEntries;
            }
            DrawCommands.setSectionValue(2, count, node);
            DrawCommands.setSectionValue(5, count, node);
        }
        // The owned list is cached in slot 3. Its count is written to section 3 before
        // storeTriple, which reads that count back.
        if ((Text[])node.slots[3] == null)
        {
            Text owned = (Text)GameCore.getStackItem(0, (Node)((Node)node.slots[4]).slots[1]);
            Text ownedSeparator = new Text(GameCore.encodeString(","));
            Node ownedParts = new Node(owned, ownedSeparator);
            DrawCommands.setSectionValue(3, GameCore.countRuns(ownedParts), node);
            Text[] ownedEntries = GameCore.storeTriple(ownedParts, getIntValue(3, node), node);
            node.slots[3] = ownedEntries;
        }
        boolean found = false;
        // Both breaks are needed to stop at the first owned entry that contains any product.
        if (getIntValue(2, node) > 0)
        {
            for (int i = 0; i < getIntValue(3, node); i++)
            {
                Text ownedEntry = ((Text[])node.slots[3])[i];
                for (int j = 0; j < getIntValue(2, node); j++)
                {
                    if (containsNode(((Text[])node.slots[2])[j], ownedEntry))
                    {
                        found = true;
                        break;
                    }
                }
                if (found)
                {
                    break;
                }
            }
        }
        if (!found)
        {
            DrawCommands.setSectionValue(4, 0, node);
        }
    }

    public static void processRecipes(Node owner, Node container)
    {
        int count = Util.childCount(container);
        for (int index = 0; index < count; index++)
        {
            Node child = ((Node[])container.slots[4])[index];
            // Children whose value 6 is zero are skipped. Value 6 is cleared below once a child
            // has been handled, so each pending child is processed once.
            if (getValue(6, child) == 0)
            {
                continue;
            }
            Node commandNode = GameCore.createNode(-2144370604);
            Node commandSlots = (Node)commandNode.slots[1];
            Node registry = (Node)owner.slots[19];
            // Label entries start at stack index 28 and are offset by the registry entry's index.
            Text label = (Text)GameCore.getStackItem(28 + GameCore.getIndex(DrawCommands.getNode((byte)getValue(4, child), registry)), commandSlots);
            DrawCommands.executeCommand(label, DrawCommands.getNode((byte)getValue(4, child), (Node)owner.slots[19]));
            Node labelTarget = DrawCommands.getShortAt(2, (Node)child.slots[15]);
            Util.setText(new Text(label), labelTarget);
            Node entries = (Node)owner.slots[19];
            Node entry = DrawCommands.getNode((byte)getValue(4, child), entries);
            GameCore.writeState(getIntValue(2, entry), child);
            boolean ready = Util.isReady(entry);
            Node iconNode = GameCore.createNode(1474605);
            Node iconSlots = (Node)iconNode.slots[1];
            Node iconTarget = DrawCommands.getShortAt(1, (Node)child.slots[15]);
            // Icon 166 marks a ready entry and 165 one that is not ready.
            short[] iconData = (short[])GameCore.getStackItem(ready ? 166 : 165, iconSlots);
            GameCore.setShortData(iconData, iconTarget);
            // The icon node is dispatched before the command node, after value 6 has been cleared.
            dispatchNode(iconNode);
            DrawCommands.applyAt(6, (short)0, child);
            dispatchNode(commandNode);
        }
        // The container state is reset only after every child has been visited.
        container.state = 0;
    }

    public static void updateChildren(Node parent, Node container)
    {
        // Children form a linked list that starts at slot 4 and continues through each child's
        // slot 0; a null link ends the walk.
        for (Node child = (Node)container.slots[4]; child != null; child = (Node)child.slots[0])
        {
            if (DrawCommands.hasFlag(child))
            {
                DrawCommands.processChild(parent, child);
            }
        }
    }

}
