/*
 * Feeds hand-built AC-3, E-AC-3 and TrueHD headers to Ac3Util and checks the parsed stream info,
 * the created formats and the frame size lookups. bits packs fields of any width so E-AC-3 headers
 * can be written field by field, and bytes narrows ints for whole-byte headers. Reader positions
 * after parsing check how many header bits each parse consumed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;

import org.junit.Test;

/**
 * Tests for {@link Ac3Util} header parsing.
 */
public class Ac3UtilTest {

    /** Packs (value, width) pairs MSB first into bytes; the last byte is zero-padded. */
    private static byte[] bits(int... valueWidthPairs) {
        int total = 0;
        for (int i = 1; i < valueWidthPairs.length; i += 2) {
            total += valueWidthPairs[i];
        }
        // Rounds the bit total up to whole bytes; the sync word alone, bits(0x0B77, 16), gives the
        // two bytes 0x0B and 0x77.
        byte[] out = new byte[(total + 7) / 8];
        int pos = 0;
        for (int i = 0; i < valueWidthPairs.length; i += 2) {
            // Copies each value from its top bit down, setting bit pos at byte pos / 8 from the
            // left, so fields run on across byte edges.
            for (int b = valueWidthPairs[i + 1] - 1; b >= 0; b--, pos++) {
                if (((valueWidthPairs[i] >> b) & 1) != 0) {
                    out[pos >> 3] |= (byte) (0x80 >> (pos & 7));
                }
            }
        }
        return out;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so values from 0x80 to 0xFF become negative
            // bytes.
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void parseAc3Syncframe() {
        // sync 0B77, crc1 0000, fscod 0 / frmsizecod 8, bsid 8 / bsmod 0,
        // acmod 7 / cmixlev 0 / surmixlev 0 / lfeon 1.
        byte[] frame = bytes(0x0B, 0x77, 0x00, 0x00, 0x08, 0x40, 0xE1);
        ParsableBitArray reader = new ParsableBitArray(frame);
        Ac3Util.SyncFrameInfo info = Ac3Util.parseAc3SyncframeInfo(reader);
        assertEquals("audio/ac3", info.mimeType);
        assertEquals(256, info.frameSize);
        assertEquals(48000, info.sampleRate);
        assertEquals(6, info.channelCount);
        assertEquals(1536, info.sampleCount);
        // The parse must read exactly the seven bytes given, 56 bits. The E-AC-3 size reader must
        // also agree on 256 for this AC-3 frame.
        assertEquals(56, reader.getPosition());
        assertEquals(256, Ac3Util.parseEac3FrameSize(frame));
    }

    @Test
    public void parseEac3Syncframe() {
        // strmtyp 0, frmsiz 767, fscod 0, numblkscod 3, acmod 7, lfeon 1, bsid 16, dialnorm,
        // compre 0, mixmdate 0, infomdate 0, addbsie 0 (no convsync for six blocks).
        byte[] frame = bits(0x0B77, 16, 0, 2, 0, 3, 767, 11, 0, 2, 3, 2, 7, 3, 1, 1, 16, 5, 0, 5,
                0, 1, 0, 1, 0, 1, 0, 1);
        ParsableBitArray reader = new ParsableBitArray(frame);
        Ac3Util.SyncFrameInfo info = Ac3Util.parseAc3SyncframeInfo(reader);
        assertEquals("audio/eac3", info.mimeType);
        // The expected size is (767 + 1) * 2 = 1536 bytes. 54 is the sum of all the field widths,
        // so every bit given is read.
        assertEquals(1536, info.frameSize);
        assertEquals(48000, info.sampleRate);
        assertEquals(6, info.channelCount);
        assertEquals(1536, info.sampleCount);
        assertEquals(54, reader.getPosition());
        assertEquals(1536, Ac3Util.parseEac3FrameSize(frame));

        // JOC: numblkscod 1 (two blocks, convsync present), acmod 2, addbsie 1, addbsil 1, addbsi 1.
        reader = new ParsableBitArray(bits(0x0B77, 16, 0, 2, 0, 3, 383, 11, 0, 2, 1, 2, 2, 3, 0, 1,
                16, 5, 0, 5, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 1, 6, 1, 8));
        info = Ac3Util.parseAc3SyncframeInfo(reader);
        assertEquals("audio/eac3-joc", info.mimeType);
        // 383 gives (383 + 1) * 2 = 768, and two blocks give 512 samples against the 1536 of six
        // blocks. The field widths sum to 69 bits, all of which are read.
        assertEquals(768, info.frameSize);
        assertEquals(2, info.channelCount);
        assertEquals(512, info.sampleCount);
        assertEquals(69, reader.getPosition());
    }

    @Test
    public void createFormats() {
        // The assertSame below checks that the format keeps this exact DrmInitData object.
        DrmInitData drm = new DrmInitData("cenc", new byte[] {1});
        // fscod 1; acmod 7 with lfeon.
        MediaFormat ac3 = Ac3Util.createAc3Format(
                new ParsableByteArray(bytes(0x40, 0x3C)), "1", "en", drm);
        assertEquals("audio/ac3", ac3.mimeType);
        assertEquals(44100, ac3.sampleRate);
        assertEquals(6, ac3.channelCount);
        assertEquals("1", ac3.trackId);
        assertEquals("en", ac3.language);
        assertSame(drm, ac3.drmInitData);

        // fscod 0; acmod 7 with lfeon; no dependent substreams; extension type A flag set.
        MediaFormat joc = Ac3Util.createEac3Format(
                new ParsableByteArray(bytes(0, 0, 0x00, 0x0F, 0x00, 0x01)), "2", null, null);
        assertEquals("audio/eac3-joc", joc.mimeType);
        assertEquals(48000, joc.sampleRate);
        assertEquals(6, joc.channelCount);

        // One dependent substream whose chan_loc adds a pair; no extension byte left.
        MediaFormat dep = Ac3Util.createEac3Format(
                new ParsableByteArray(bytes(0, 0, 0x80, 0x0F, 0x02, 0x02)), "3", null, null);
        assertEquals("audio/eac3", dep.mimeType);
        assertEquals(32000, dep.sampleRate);
        assertEquals(8, dep.channelCount);
    }

    @Test
    public void trueHdSampleCountAndFrameSizes() {
        byte[] header = bytes(0, 0, 0, 0, 0xF8, 0x72, 0x6F, 0xBA, 0x20, 0x70);
        assertEquals(160, Ac3Util.parseTrueHdSampleCount(header));
        // Changing byte 7 moves the count from 160 to 5120, and zeroing byte 4 below makes the
        // method return 0.
        header[7] = (byte) 0xBB;
        assertEquals(5120, Ac3Util.parseTrueHdSampleCount(header));
        header[4] = 0;
        assertEquals(0, Ac3Util.parseTrueHdSampleCount(header));

        assertEquals(280, Ac3Util.getAc3FrameSize(1, 9));
        assertEquals(384, Ac3Util.getAc3FrameSize(2, 8));
        // Out-of-range arguments, a rate code of 3 or a size code of 38 or -1, return -1 rather
        // than throwing.
        assertEquals(-1, Ac3Util.getAc3FrameSize(3, 8));
        assertEquals(-1, Ac3Util.getAc3FrameSize(0, 38));
        assertEquals(-1, Ac3Util.getAc3FrameSize(0, -1));
        // A five-byte zero array and a header the parser rejects both give -1.
        assertEquals(-1, Ac3Util.parseEac3FrameSize(new byte[5]));
        assertEquals(-1, Ac3Util.parseEac3FrameSize(bytes(0x0B, 0x77, 0, 0, 0xC8, 0x40)));
    }
}
