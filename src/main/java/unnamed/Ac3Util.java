package unnamed;

import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;

import java.nio.ByteBuffer;

/**
 * Utility methods for AC-3 and E-AC-3 formats.
 */
public final class Ac3Util {

    /**
     * Syncframe information parsed from an AC-3 or E-AC-3 header.
     */
    public static final class SyncFrameInfo {

        /**
         * frameSize is in bytes and is -1 for AC-3 codes out of range. sampleCount is 256 per
         * block, 1536 for six blocks.
         */
        public final String mimeType;
        public final int channelCount;
        public final int sampleRate;
        public final int frameSize;
        public final int sampleCount;

        // streamType is accepted but not stored.
        public SyncFrameInfo(String mimeType, int streamType, int channelCount, int sampleRate,
                             int frameSize, int sampleCount) {
            this.mimeType = mimeType;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.frameSize = frameSize;
            this.sampleCount = sampleCount;
        }
    }

    /**
     * Indexed by numblkscod. At 256 samples per block these give 256 to 1536 samples per frame.
     */
    public static final int[] BLOCKS_PER_FRAME = new int[] {1, 2, 3, 6};
    /**
     * Indexed by fscod 0 to 2. fscod 3 has no entry and uses HALF_SAMPLE_RATES, indexed by fscod2.
     */
    public static final int[] SAMPLE_RATES = new int[] {48000, 44100, 32000};
    public static final int[] HALF_SAMPLE_RATES = new int[] {24000, 22050, 16000};

    // Maps acmod to the number of channels, not counting the LFE channel.
    public static final int[] CHANNEL_COUNTS = new int[] {2, 1, 2, 3, 3, 4, 4, 5};

    // Indexed by frmsizecod / 2.
    public static final int[] BITRATES = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256,
            320, 384, 448, 512, 576, 640};
    // Frame sizes in 16-bit words at 44.1 kHz, indexed by frmsizecod / 2; an odd frmsizecod adds
    // one word.
    public static final int[] FRAME_SIZES_44_1 = {69, 87, 104, 121, 139, 174, 208, 243, 278, 348,
            417, 487, 557, 696, 835, 975, 1114, 1253, 1393};

    /**
     * Returns the AC-3 frame size in bytes, or -1 if {@code fscod} or {@code frmsizecod} is out of
     * range.
     */
    public static int getAc3FrameSize(int fscod, int frmsizecod) {
        int halfFrmsizecod = frmsizecod / 2;
        if (fscod < 0 || fscod >= SAMPLE_RATES.length) {
            return -1;
        }

        // frmsizecod < 0 is tested directly because Java division truncates toward zero: -1 / 2 is
        // 0 and would pass the index check. The largest accepted code is 37.
        if (frmsizecod < 0 || halfFrmsizecod >= FRAME_SIZES_44_1.length) {
            return -1;
        }

        int sampleRate = SAMPLE_RATES[fscod];
        if (sampleRate == 44100) {
            // At 44.1 kHz frames are not a whole number of words, so the table is used. frmsizecod
            // 9 gives (139 + 1) * 2 = 280 bytes.
            return 2 * (FRAME_SIZES_44_1[halfFrmsizecod] + (frmsizecod % 2));
        }

        // A 1536-sample frame lasts 32 ms at 48 kHz, so bytes = kbit/s * 32 / 8 = 4 * bitrate;
        // frmsizecod 8 (64 kbit/s) gives 256 bytes. At 32 kHz it lasts 48 ms, giving 6 * 64 = 384
        // bytes.
        int bitrate = BITRATES[halfFrmsizecod];
        if (sampleRate == 32000) {
            return 6 * bitrate;
        } else {
            return 4 * bitrate;
        }
    }

    /**
     * Finds the first position of a TrueHD syncframe in {@code data}. The reading position of {@code
     * buffer} will not be modified.
     *
     * @param buffer The {@link ByteBuffer} within which to find a syncframe.
     * @return The position of the syncframe's start relative to the buffer position, or -1 if no
     *     syncframe was found.
     */

  public static int findTrueHdSyncframeOffset(ByteBuffer buffer) {
    // Absolute getInt leaves the buffer position unchanged. The last start tried is limit - 10,
    // leaving room for header bytes up to i + 9; fewer than 10 remaining bytes give -1.
    int startIndex = buffer.position();
    int endIndex = buffer.limit() - 10;
    for (int i = startIndex; i <= endIndex; i++) {
      // The mask leaves out one bit, so both header variants that differ only in that bit are
      // found.
      if ((buffer.getInt(i + 4) & 0xFEFFFFFF) == 0xBA6F72F8) {
        return i - startIndex;
      }
    }
    return -1;
  }

    /**
     * Returns AC-3 format parsed from {@code data}. The reading position of {@code data} will be
     * modified.
     *
     * @param data        The source from which to parse.
     * @param trackId     The track identifier to set on the format.
     * @param language    The language to set on the format.
     * @param drmInitData {@link DrmInitData} to be included in the format.
     */
    public static MediaFormat createAc3Format(ParsableByteArray data, String trackId,
                                              String language, DrmInitData drmInitData) {
        // fscod is bits 7-6 of this byte. fscod 3 has no SAMPLE_RATES entry and throws
        // ArrayIndexOutOfBoundsException.
        int fscod = (data.readUnsignedByte() & 0xC0) >> 6;
        int sampleRate = SAMPLE_RATES[fscod];
        int nextByte = data.readUnsignedByte();
        // acmod is bits 5-3 of the next byte and lfeon is bit 2. For example, acmod 7 with lfeon
        // set gives 5 + 1 = 6 channels.
        int channelCount = CHANNEL_COUNTS[(nextByte & 0x38) >> 3];
        if ((nextByte & 0x04) != 0) { // lfeon
            channelCount++;
        }
        String mimeType = "audio/ac3";
        return MediaFormat.createAudioFormat(trackId, mimeType, null, -1, -1,
                channelCount, sampleRate, null, drmInitData, 0, language);
    }

    /**
     * Returns E-AC-3 format parsed from {@code data}. The reading position of {@code data} will be
     * modified.
     *
     * @param data        The source from which to parse.
     * @param trackId     The track identifier to set on the format.
     * @param language    The language to set on the format.
     * @param drmInitData {@link DrmInitData} to be included in the format.
     */
    public static MediaFormat createEac3Format(ParsableByteArray data, String trackId,
                                               String language, DrmInitData drmInitData) {
        data.skipBytes(2); // data_rate, num_ind_sub
        int fscod = (data.readUnsignedByte() & 0xc0) >> 6;
        int sampleRate = SAMPLE_RATES[fscod];
        int nextByte = data.readUnsignedByte();
        // In the E-AC-3 layout acmod is bits 3-1 and lfeon is bit 0, one bit lower than in AC-3.
        int channelCount = CHANNEL_COUNTS[(nextByte & 0x0e) >> 1];
        if ((nextByte & 0x01) != 0) { // lfeon
            channelCount++;
        }

        String mimeType = "audio/eac3";
        nextByte = data.readUnsignedByte();
        // Applies only with dependent substreams. The chan_loc bit adds a channel pair, so 6
        // channels become 8.
        if (((nextByte & 0x1e) >> 1) > 0) { // num_dep_sub
            if ((2 & data.readUnsignedByte()) != 0) { // Two LSBs of chan_loc on 7th byte
                channelCount += 2;
            }
        }
        // The extension flag is examined only when this check passes; otherwise the type stays
        // audio/eac3.
        if (data.bytesLeft() > 0) {
            nextByte = data.readUnsignedByte();
            if ((nextByte & 0x01) != 0) { // flag_ec3_extension_type_a
                mimeType = "audio/eac3-joc";
            }
        }
        return MediaFormat.createAudioFormat(trackId, mimeType, null, -1, -1,
                channelCount, sampleRate, null, drmInitData, 0, language);
    }

    /**
     * Returns the number of audio samples in the AC-3 syncframe.
     */
    public static int getAc3SampleCount() {
        return 6 * 256; // 256 samples per block
    }

    /**
     * Returns the number of audio samples in the E-AC-3 syncframe.
     */
    public static int getEac3SampleCount(ByteBuffer buffer) {
        int blocks;
        // Bits 7-6 of byte 4 are fscod. The value 3 means half rate with a fixed 6 blocks;
        // otherwise bits 5-4 give numblkscod, so 1 gives 2 blocks and 512 samples. Absolute get
        // leaves the position unchanged.
        if (((buffer.get(buffer.position() + 4) & 0xC0) >> 6) != 0x3) {
            blocks = BLOCKS_PER_FRAME[(buffer.get(buffer.position() + 4) & 0x30) >> 4];
        } else { // fscod2
            blocks = 6;
        }
        return blocks * 256; // 256 samples per block
    }

    /**
     * Returns the number of audio samples in the TrueHD syncframe.
     */
    public static int getTrueHdSampleCount(ByteBuffer buffer, int position) {
        // Byte 7 picks the layout: 0xBB puts the rate index in byte 9's high nibble, and any other
        // value puts it in byte 8's. Offsets count from the buffer position plus position.
        int mlpHeaderSignature = buffer.get(buffer.position() + position + 7) & 0xFF;
        int samplingRateIndex;
        if (mlpHeaderSignature == 0xBB) {
            samplingRateIndex =
                    (((buffer.get(buffer.position() + position + 9) & 0xF0) >> 4) & 0x07);
        } else {
            // >> 4 sign-extends the byte; & 0x07 keeps the index in 0..7 either way.
            samplingRateIndex = ((buffer.get(buffer.position() + position + 8) >> 4) & 0x07);
        }
        // Index 0 gives 40 samples, 1 gives 80 and 7 gives 5120.
        return 40 << samplingRateIndex;
    }

    /**
     * Parses an AC-3 syncframe header.
     *
     * @param bitarray A {@link ParsableBitArray} containing the syncframe header. Its position is
     *                 updated to the end of the header as a result of calling this method.
     * @return The parsed syncframe information.
     */
    public static SyncFrameInfo parseAc3SyncframeInfo(ParsableBitArray bitarray) {
        // bsid sits 40 bits after the frame start. The value 16 selects the E-AC-3 branch; any
        // other value selects AC-3.
        int stepBasePosition = bitarray.getPosition();

        // Skip to bsid, which is 16 for E-AC-3.
        bitarray.skipBits(40);
        boolean isEac3 = (bitarray.readBits(5) == 16);

        bitarray.setPosition(stepBasePosition);
        String mimeType;
        int streamType = -1;
        int sampleRate;
        int acmod;
        boolean lfeon;
        int channelCount;
        int frameSize;
        int sampleCount;


        if (isEac3) {
            // Skip the sync_word.
            bitarray.skipBits(16);

            // Read strmtyp.
            switch (bitarray.readBits(2)) {
                // strmtyp 3 matches no case and leaves streamType at -1, so the fields below that
                // exist only for dependent or independent streams are skipped.
                case 0:
                    streamType = 0;
                    break;
                case 1:
                    streamType = 1;
                    break;
                case 2:
                    streamType = 2;
                    break;
            }

            // Skip substreamid.
            bitarray.skipBits(3);
            // Read the frame size
            frameSize = (bitarray.readBits(11) + 1) * 2;

            // frmsiz above counts 16-bit words minus one, so 767 gives (767 + 1) * 2 = 1536 bytes.
            int numBlocks;
            int numBlocksCode;
            // Read fscod
            int fscod = bitarray.readBits(2);
            // fscod 3 means half sample rate and always six blocks. numBlocksCode is set to 3 so
            // the convsync and blkid tests below treat the frame as six blocks.
            if (fscod == 3) {
                int fscod2 = bitarray.readBits(2);
                sampleRate = HALF_SAMPLE_RATES[fscod2];
                numBlocksCode = 3;
                numBlocks = 6;
            } else {
                numBlocksCode = bitarray.readBits(2);
                numBlocks = BLOCKS_PER_FRAME[numBlocksCode];
                sampleRate = SAMPLE_RATES[fscod];
            }
            sampleCount = 256 * numBlocks;

            acmod = bitarray.readBits(3);
            lfeon = bitarray.readBit();
            channelCount = CHANNEL_COUNTS[acmod] + (lfeon ? 1 : 0);

            bitarray.skipBits(5 + 5); // bsid (5), dialnorm (5)
            if (bitarray.readBit()) { // compre
                bitarray.skipBits(8);
            }
            if (acmod == 0) { // if 1 + 1 mode (dual mono, so some items need a second value)
                bitarray.skipBits(5); // dialnorm2
                if (bitarray.readBit()) { // compr2e
                    bitarray.skipBits(8); // compr2
                }
            }
            if (streamType == 1) { // if dependent stream
                if (bitarray.readBit()) { // chanmape
                    bitarray.skipBits(16); // chanmap
                }
            }
            if (bitarray.readBit()) { // mixmdate
                if (acmod > 2) { // if 2+ channels
                    bitarray.skipBits(2); // dmixmod
                }
                if ((acmod & 0x01) != 0 && acmod > 2) { // 3 front channels
                    bitarray.skipBits(3 + 3); // ltrtcmixlev (3), lorocmixlev (3)
                }
                if ((acmod & 0x04) != 0) { // if a surround channel exists
                    bitarray.skipBits(3 + 3); // ltrtsurmixlev (3), lorosurmixlev (3)
                }
                if (lfeon) { // if the LFE channel exists
                    if (bitarray.readBit()) { // lfemixlevcode
                        bitarray.skipBits(5); // lfemixlevcod
                    }
                }
                if (streamType == 0) { // if independent stream
                    if (bitarray.readBit()) { // pgmscle
                        bitarray.skipBits(6); // pgmscl
                    }
                    if (acmod == 0 && bitarray.readBit()) { // pgmscl2e
                        bitarray.skipBits(6); // pgmscl2
                    }
                    if (bitarray.readBit()) { // extpgmscle
                        bitarray.skipBits(6); // extpgmscl
                    }
                    int mixdef = bitarray.readBits(2); // mixdef
                    if (mixdef == 0x01) { // mixdeftype 1
                        bitarray.skipBits(5);
                    } else if (mixdef == 0x02) { // mixdeftype 2
                        bitarray.skipBits(12);
                    } else if (mixdef == 0x03) { // mixdeftype 3
                        int mixdeflen = bitarray.readBits(5); // mixdeflen
                        // Skip the optional mixing data fields.
                        if (bitarray.readBit()) {
                            bitarray.skipBits(5);
                            if (bitarray.readBit()) {
                                bitarray.skipBits(4);
                            }
                            if (bitarray.readBit()) {
                                bitarray.skipBits(4);
                            }
                            if (bitarray.readBit()) {
                                bitarray.skipBits(4);
                            }
                            if (bitarray.readBit()) {
                                bitarray.skipBits(4);
                            }
                            if (bitarray.readBit()) {
                                bitarray.skipBits(4);
                            }
                            if (bitarray.readBit()) {
                                bitarray.skipBits(4);
                            }
                            if (bitarray.readBit()) {
                                bitarray.skipBits(4);
                            }
                            if (bitarray.readBit()) {
                                if (bitarray.readBit()) {
                                    bitarray.skipBits(4);
                                }
                                if (bitarray.readBit()) {
                                    bitarray.skipBits(4);
                                }
                            }
                        }
                        if (bitarray.readBit()) {
                            bitarray.skipBits(5);
                            if (bitarray.readBit()) {
                                bitarray.skipBits(7);
                                if (bitarray.readBit()) {
                                    bitarray.skipBits(8);
                                }
                            }
                        }
                        bitarray.skipBits((mixdeflen + 2) * 8); // mixdata
                        bitarray.byteAlign();
                    }
                    if (acmod < 2) {
                        if (bitarray.readBit()) { // paninfoe
                            bitarray.skipBits(8 + 6); // panmean, paninfo
                        }
                        if (acmod == 0 && bitarray.readBit()) { // paninfo2e
                            bitarray.skipBits(8 + 6); // panmean2, paninfo2
                        }
                    }
                    if (bitarray.readBit()) { // frmmixcfginfoe
                        // A one-block frame has a single blkmixcfginfo with no flag; longer frames
                        // have a flag before each block's field.
                        if (numBlocks == 1) {
                            bitarray.skipBits(5); // blkmixcfginfo[0]
                        } else { // numblkscod != 0x0
                            for (int blk = 0; blk < numBlocks; blk++) {
                                if (bitarray.readBit()) { //blkmixcfginfoe
                                    bitarray.skipBits(5); // blkmixcfginfo[blk]
                                }
                            }
                        }
                    }
                }
            }
            if (bitarray.readBit()) { // infomdate
                bitarray.skipBits(5); // bsmod, copyrightb, origbs
                if (acmod == 2) { // two channel
                    bitarray.skipBits(2 + 2); // dsurmod, dheadphonmod
                }
                if (acmod >= 6) { // if surround channels exist
                    bitarray.skipBits(2); // dsurexmod
                }
                if (bitarray.readBit()) { // audprodie
                    bitarray.skipBits(5 + 2 + 1); // mixlevel, roomtyp, adconvtyp
                }
                if (acmod == 0 && bitarray.readBit()) { // audprodi2e
                    bitarray.skipBits(5 + 2 + 1); // mixlevel2, roomtyp2, adconvtyp2
                }
                if (fscod < 3) { // if not half sample rate
                    bitarray.skipBit(); // sourcefscod
                }
            }
            // numBlocksCode 3 means six blocks, which carry no convsync field.
            if (streamType == 0 && numBlocksCode != 3) {
                bitarray.skipBit(); // convsync
            }
            // For six-block frames blkid counts as set. The || short-circuits, so no flag is read
            // and frmsizecod follows directly.
            if (streamType == 2 && (numBlocksCode == 3 || bitarray.readBit())) { // blkid
                bitarray.skipBits(6); // frmsizecod
            }
            boolean addbsiPresent = bitarray.readBit();
            if (addbsiPresent) { // addbsie
                // Only addbsil 1 followed by the value 1 marks JOC. Because of short-circuiting,
                // the 8 bits are consumed only when addbsil is 1.
                int addbsil = bitarray.readBits(6); // addbsil
                if (addbsil == 0x01 && bitarray.readBits(8) == 0x01) { // addbsi
                    mimeType = "audio/eac3-joc";
                } else {
                    mimeType = "audio/eac3";
                }
            } else {
                mimeType = "audio/eac3";
            }
        } else /* is AC-3 */ {
            // Skip the sync_word and crc1.
            bitarray.skipBits(16 + 16);
            int fscod = bitarray.readBits(2);
            int frmsizecod = bitarray.readBits(6);
            // Can be -1 for out-of-range codes; parsing continues and the -1 ends up in
            // SyncFrameInfo. fscod 3 throws at SAMPLE_RATES below.
            frameSize = getAc3FrameSize(fscod, frmsizecod);

            // Skip the bit_stream_identification (5), bit_stream_mode (3).
            bitarray.skipBits(5 + 3);
            acmod = bitarray.readBits(3);
            // cmixlev exists only with three front channels, meaning an odd acmod other than 1.
            if ((acmod & 0x1) != 0 && acmod != 1) {
                bitarray.skipBits(2); // cmixlev
            }
            if ((acmod & 0x4) != 0) {
                bitarray.skipBits(2); // surmixlev
            }
            if (acmod == 0x2) {
                bitarray.skipBits(2); // dsurmod
            }
            sampleRate = SAMPLE_RATES[fscod];
            lfeon = bitarray.readBit();
            channelCount = CHANNEL_COUNTS[acmod] + (lfeon ? 1 : 0);
            sampleCount = 1536;
            mimeType = "audio/ac3";
        }

        return new SyncFrameInfo(
                mimeType, streamType, channelCount, sampleRate, frameSize, sampleCount);
    }

    /**
     * Reads the number of audio samples represented by the given TrueHD syncframe.
     *
     * @param syncframeHeader The syncframe header.
     * @return The number of audio samples represented by the syncframe, or 0 if the header has no
     *     TrueHD signature.
     */
    public static int parseTrueHdSampleCount(byte[] syncframeHeader) {
        // Needs at least 10 bytes; shorter arrays can throw ArrayIndexOutOfBoundsException instead
        // of returning 0. The low bit of byte 7 is masked, so 0xBA and 0xBB both pass.
        if ((syncframeHeader[4] & 0xFF) != 0xF8
                || (syncframeHeader[5] & 0xFF) != 0x72
                || (syncframeHeader[6] & 0xFF) != 0x6F
                || (syncframeHeader[7] & 0xFE) != 0xBA) {
            return 0;
        }
        int mlpHeaderSignature = (syncframeHeader[7] & 0xFF);
        int samplingRateIndex;
        if (mlpHeaderSignature == 0xBB) {
            samplingRateIndex = (((syncframeHeader[9] & 0xF0) >> 4) & 0x07);
        } else {
            samplingRateIndex = (((syncframeHeader[8] & 0xF0) >> 4) & 0x07);
        }
        return 40 << samplingRateIndex;
    }

    /**
     * Returns the size in bytes of the AC-3 or E-AC-3 frame whose header is at the start of
     * {@code buffer}.
     *
     * @param buffer The data from which to read, positioned at the start of a frame.
     * @return The frame size in bytes, or -1 if it could not be determined.
     */
    public static int parseEac3FrameSize(byte[] buffer) {
        if (buffer.length < 6) {
            return -1;
        }
        // bsid is the top five bits of byte 5, and 16 marks E-AC-3. Both layouts need only 6
        // bytes.
        boolean isEac3 =
                (buffer[5] & 0xFF) >> 3 == 16;
        int frameSize;
        if (isEac3) {
            // frmsiz is 11 bits: the low 3 bits of byte 2, then byte 3. Bytes 0x02 and 0xFF give
            // 767, which is 1536 bytes.
            frameSize = (buffer[2] & 0x07) << 8;
            frameSize += (buffer[3] & 0xFF);
            return (frameSize + 1) * 2;
        } else {
            int fscod = (buffer[4] & 0xC0) >> 6;
            int frmsizecod = (buffer[4] & 0x3F);
            // Returns -1 for out-of-range codes, including fscod 3.
            return getAc3FrameSize(fscod, frmsizecod);
        }
    }



}
