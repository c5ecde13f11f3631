/**
 * Holds the static state of a small script interpreter whose scripts are bit-packed blocks. Each
 * block lists up to 15 weighted options and some conditions; the conditions compare literals or
 * values from code and then force, remove or reweight options, and one option is then picked at
 * random by weight. Stack and option values carry a tag in bits 28 and up and a payload below: tag
 * 0 runs the block the payload names, tag 1 returns the payload, and other tags return -1. Each
 * player owns a stackLimit-sized region of stack, and step advances BattleScreen's path and resets
 * both regions when the path ends.
 */
final class Vm {

    public static boolean active;
    public static int code[];
    static int blocks[];
    static int limit;
    static int bitstream[];
    static int bitPos;
    static int weights[];
    static int values[];
    static int count;
    static int operands[];
    static int flags[];
    static int condCount;
    static int refs[];
    static int refCount;
    static int stack[];
    /**
     * Per-player index of the next free stack slot; player p's region starts at stackLimit * p.
     */
    static int stackTop[];
    static int stackLimit;
    /**
     * When cache[0] is not -1, it names the block to start from when player 0's stack is empty.
     */
    static int cache[];
    private static int current;

    // Reads bitCount bits, most significant first, starting at bit pos of the packed words.
    private static int readBits(int[] words, int pos, int bitCount) {
        // When the bits cross a word, the end of the current word supplies the high bits and the
        // top of the next word follows. For example, pos 30 with 4 bits takes the lowest 2 bits of
        // words[0] shifted up by 2, ORed with the top 2 bits of words[1]. Arithmetic shifts can
        // leave either piece negative, and adding 1 << bitCount or 1 << highBits turns it back
        // into an unsigned value.
        int result = 0;
        if(bitCount != 0) {
            int wordIdx = pos >> 5;
            int shift = pos - (wordIdx << 5);
            int highBits;
            int lowBits;
            if(bitCount + shift > 32) {
                highBits = bitCount + shift - 32;
                lowBits = bitCount - highBits;
                result = words[wordIdx + 1] >> 32 - highBits;
            } else {
                highBits = 0;
                lowBits = bitCount;
            }
            int part = words[wordIdx] << shift >> 32 - lowBits << highBits;
            if(part < 0 || result < 0) {
                if(part < 0) {
                    part += 1 << bitCount;
                }
                if(result < 0) {
                    result += 1 << highBits;
                }
            }
            result |= part;
        }
        return result;
    }

    public static void reset() {
        // Unlike clearState, this also sets the counters and limits to -1.
        Vm.active        = false;
        Vm.code          = null;
        Vm.blocks        = null;
        Vm.limit         = -1;
        Vm.bitstream     = null;
        Vm.bitPos        = -1;
        Vm.current       = -1;
        Vm.weights       = null;
        Vm.values        = null;
        Vm.count         = -1;
        Vm.operands      = null;
        Vm.flags         = null;
        Vm.condCount     = -1;
        Vm.refs          = null;
        Vm.refCount      = -1;
        Vm.stack         = null;
        Vm.stackTop      = null;
        Vm.stackLimit    = -1;
        Vm.cache         = null;
    }

    public static void initStack(int player) {
        // stackTop is set before the null check, so stackTop must exist even when stack does not.
        // Each slot gets 0x20000000, a tag 2 entry, which makes execute return -1 once it is
        // popped.
        stackTop[player] = stackLimit * player;
        if(stack == null || stackLimit <= 0) {
            return;
        }
        for(int slot = 0; slot < stackLimit; slot++) {
            stack[stackTop[player] + slot] = 0x20000000;
        }
    }

    public static void clearState() {
        Vm.code         = null;
        Vm.blocks       = null;
        Vm.bitstream    = null;
        Vm.weights      = null;
        Vm.values       = null;
        Vm.operands     = null;
        Vm.flags        = null;
        Vm.refs         = null;
        Vm.stack        = null;
        Vm.stackTop     = null;
        Vm.cache        = null;
        Vm.active       = false;
    }

    public static void step(int unit) {
        BattleScreen.pathIndex++;
        // Once the index passes the end of the path, both stacks are reset, the walking state is
        // cleared and any pending action runs. Otherwise moveMode takes the next path step.
        if(BattleScreen.pathIndex >= BattleScreen.pathLen) {
            for(int player = 0; player < 2; player++) {
                initStack(player);
            }
            BattleScreen.walkingUnit = -1;
            BattleScreen.moveMode = -1;
            BattleScreen.pathLen  = 0;
            if(BattleScreen.pendingAction >= 0) {
                UnitManager.performAction(unit, BattleScreen.pendingAction);
            }
            if(BattleScreen.inBonus && BattleScreen.bonusA != -1) {
                BattleScreen.nextRound();
            }
        } else {
            BattleScreen.moveMode = BattleScreen.path[BattleScreen.pathIndex];
        }
    }

    // Runs the script from the pending stack entry (or the cached start entry) while entries
    // carry tag 0; an entry tagged 1 yields its payload, anything else gives -1.
    public static int execute() {
        long value;
        int payload;
        long state;
        // Player 0's stack is empty when its top sits at the region base. In that case the cached
        // entry, if there is one, starts a block with tag 0; otherwise the top entry is popped.
        boolean initialized = (stackTop[0] == stackLimit * 0);
        if(initialized && cache[0] != -1) {
            payload = cache[0];
            value   = 0L | payload;
            state   = 0L;
        } else {
            stackTop[0]--;
            value   = stack[stackTop[0]];
            payload = (int)(0x0FFFFFFFL & value);
            state   = (~0x0FFFFFFFL & value) >> 28;
        }
        for(; state == 0L; state = (~0x0FFFFFFFL & value) >> 28) {
            switch((int) state) {
                case 0: {
                    current = -1;
                    // The payload indexes a table of 13-bit entries, each giving a block number.
                    // Blocks start on byte boundaries, so block b begins at bit 8b of bitstream.
                    int block = readBits(blocks, payload * 13, 13);
                    int pos   = block << 3;
                    count    = readBits(bitstream, pos, 4);  pos += 4;
                    condCount = readBits(bitstream, pos, 4);  pos += 4;
                    // Each option takes 28 bits: weight 7, then tag 2 and address 8 forming the
                    // value to continue with, a 1-bit flag that says whether to push a follow-up,
                    // and tag 2 plus payload 8 forming that follow-up.
                    for(int idx = 0; idx < count; idx++) {
                        weights[idx]  = readBits(bitstream, pos, 7); pos += 7;
                        values[idx]   = 0;
                        int cond  = readBits(bitstream, pos, 2);  pos += 2;
                        int addr  = readBits(bitstream, pos, 8);  pos += 8;
                        values[idx]   = (int) (addr | (long) cond << 28);
                        operands[idx] = readBits(bitstream, pos, 1); pos += 1;
                        int outer = readBits(bitstream, pos, 2);  pos += 2;
                        int inner = readBits(bitstream, pos, 8);  pos += 8;
                        flags[idx]    = outer << 28 | inner;
                    }
                    // Each condition is 34 bits plus one ref-count bit and, when that bit is set,
                    // one 4-bit option ref. Once an option is forced, later conditions are only
                    // stepped over.
                    for(int idx = 0; idx < condCount; idx++) {
                        if(count == -1 || current != -1) {
                            pos += 3 + 2 + 2 + 2 + 2 + 6 + 2 + 15;
                            refCount = readBits(bitstream, pos, 1);
                            pos++;
                        } else {
                            int amount    = readBits(bitstream, pos, 3);  pos += 3;
                            int adjust    = readBits(bitstream, pos, 2);  pos += 2;
                            int effect    = readBits(bitstream, pos, 2);  pos += 2;
                            int compare   = readBits(bitstream, pos, 2);  pos += 2;
                            int leftMode  = readBits(bitstream, pos, 2);  pos += 2;
                            int left      = readBits(bitstream, pos, 6);  pos += 6;
                            int rightMode = readBits(bitstream, pos, 2);  pos += 2;
                            int right     = readBits(bitstream, pos, 15); pos += 15;
                            refCount = readBits(bitstream, pos, 1);   pos += 1;
                            for(int r = 0; r < refCount; r++) {
                                refs[r] = readBits(bitstream, pos, 4); pos += 4;
                            }
                            boolean condition = false;
                            // Mode 0 uses the field as a literal, modes 1 and 2 read code at that
                            // index, and mode 3 reads the entry after it.
                            switch(leftMode) {
                                case 0: break;
                                case 1: left = code[left]; break;
                                case 2: left = code[left]; break;
                                case 3: left = code[left + 1]; break;
                                default: continue;
                            }
                            switch(rightMode) {
                                case 0: break;
                                case 1: right = code[right]; break;
                                case 2: right = code[right]; break;
                                case 3: right = code[right + 1]; break;
                                default: continue;
                            }
                            switch(compare) {
                                case 0: condition = (left < right); break;
                                case 1: condition = (left == right); break;
                                case 2: condition = (left > right); break;
                                case 3: condition = (left != right); break;
                            }
                            if(condition) {
                                // Effect 0 forces the referenced option unless its weight is
                                // negative. Effect 1 removes options by setting their weight to
                                // -1. Effect 2 adds amount to (adjust 0) or subtracts it from
                                // (adjust 1) options still present.
                                switch(effect) {
                                    case 0:
                                        if(weights[refs[0]] < 0) break;
                                        current = refs[0];
                                        break;
                                    case 1:
                                        for(int r = 0; r < refCount; r++)
                                            weights[refs[r]] = -1;
                                        break;
                                    case 2:
                                        switch(adjust) {
                                            case 0:
                                                for(int r = 0; r < refCount; r++)
                                                    if(weights[refs[r]] != -1)
                                                        weights[refs[r]] += amount;
                                                break;
                                            case 1:
                                                for(int r = 0; r < refCount; r++)
                                                    if(weights[refs[r]] != -1)
                                                        weights[refs[r]] -= amount;
                                                break;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    if(count == -1 || current != -1) {
                        // no dispatch needed
                    } else {
                        // Weighted pick example: weights 3, -1 and 5 give a total of 8. A random 4
                        // is not below 3 after option 0, skips the removed option 1, and is below
                        // 8 at option 2, so option 2 is chosen.
                        int total = 0;
                        for(int idx = 0; idx < count; idx++) {
                            if(weights[idx] != -1) total += weights[idx];
                        }
                        int pick;
                        if(total <= 0) {
                            pick = -1;
                        } else {
                            // Masking with Integer.MAX_VALUE keeps the random value non-negative,
                            // so the modulo falls between 0 and total - 1.
                            int rnd = GameCanvas.random.nextInt() & Integer.MAX_VALUE;
                            pick = 0 + rnd % ((total - 1) + 1);
                        }
                        int sum = 0;
                        // A pick of -1 (no weight at all) chooses nothing.
                        for(int idx = 0; idx < count && pick >= 0; idx++) {
                            if(weights[idx] != -1) {
                                sum += weights[idx];
                                if(pick < sum) {
                                    current = idx;
                                    break;
                                }
                            }
                        }
                    }
                    if(current == -1 || operands[current] <= 0) {
                        // no stack write
                    } else {
                        // A follow-up is pushed only when the chosen option's flag is set and its
                        // tag is 0 or 1. The stack is then not at its base, so the next execute
                        // call pops it.
                        int type = flags[current] >> 28;
                        if(type == 1 || type == 0) {
                            int fv = flags[current];
                            stack[stackTop[0]] = fv;
                            stackTop[0]++;
                        }
                    }
                    // With no option chosen, the chain ends with tag 2, so execute returns -1.
                    value = (current == -1) ? 0x20000000L : values[current];
                    break;
                }
                case 1:
                    break;
                case 2:
                    value = 0x20000000L;
                    break;
                default:
                    value = 0x20000000L;
                    break;
            }
            payload = (int)(0x0FFFFFFFL & value);
        }
        return state == 1L ? payload : -1;
    }
}
