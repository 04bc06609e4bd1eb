package net.zalvotix.stubserver;

// Stand-in for the game server's content host: placeholder PNG images made in code, and each slot
// game's zip (icons per reel symbol, backgrounds, buttons, bonus-game spots and positions.txt) built
// from those placeholders, as ui/fragments/LoadingGameDialog, slot/machine/SlotMachineActivity and
// ui/BonusGameFragment read them.

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Assets {
    private Assets() {}

    /** A w x h RGB PNG in one colour taken from the name, with a darker border. */
    public static byte[] png(String name, int w, int h) {
        int rgb = 0x404040 | (name.hashCode() * 0x9E3779B1 >>> 8 & 0xbfbfbf);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = x < 2 || y < 2 || x >= w - 2 || y >= h - 2 ? (rgb >> 1) & 0x7f7f7f : rgb;
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream hdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(hdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", hdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** The zip a slot machine unpacks into unpackedgame/: everything under "{id}/". */
    public static byte[] gameZip(State.Game g) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                String dir = g.id + "/";
                for (char c : g.symbols().toCharArray()) put(zip, dir + "icons/" + c + ".png", png(g.id + c, 64, 64));
                for (String f : new String[]{"background", "slot_bkg", "frame", "title", "slot_animation_icon",
                        "buttons/home", "buttons/buycoins", "buttons/info", "buttons/plus", "buttons/minus", "buttons/max",
                        "bonus/bg", "bonus/win"})
                    put(zip, dir + f + ".png", png(g.id + f, 96, 64));
                StringBuilder positions = new StringBuilder("font=24,ffffff\n");
                for (int i = 1; i <= 8; i++) {
                    for (String s : new String[]{"", "_1", "_zero"}) put(zip, dir + "bonus/" + i + s + ".png", png(g.id + i + s, 48, 48));
                    int x = 120 + (i - 1) % 4 * 240, y = 200 + (i - 1) / 4 * 240;
                    positions.append(i).append("=160,160,").append(x).append(',').append(y).append(',').append(x).append(',').append(y + 100).append('\n');
                }
                put(zip, dir + "bonus/positions.txt", positions.toString().getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
