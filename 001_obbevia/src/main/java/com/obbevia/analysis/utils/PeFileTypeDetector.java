package com.obbevia.analysis.utils;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

public final class PeFileTypeDetector {
  /**
   * Returns empty when the MZ or PE signature is missing or the header offset is out of range. A
   * file too short to read throws instead.
   */
  public static Optional<PeFileType> detectFileType(Path dll) throws IOException {
    try (LittleEndianDataInputStream stream = new LittleEndianDataInputStream(Files.newInputStream(dll))) {
      byte[] magicBytes = new byte[2];
      IOUtils.readFully(stream, magicBytes);

      if (magicBytes[0] != 'M' || magicBytes[1] != 'Z') {
        return Optional.empty();
      }

      // Skip the rest of the DOS file header.
      IOUtils.skip(stream, 58);

      // Read the offset to the exe header.
      int peOffset = stream.readInt();
      // 64 bytes are consumed by now (2 + 58 + 4), so the skip below of peOffset - 0x40 lands on
      // the PE signature.
      if (peOffset > 4096 || peOffset < 0x40) {
        return Optional.empty();
      }

      // Advance to the exe header.
      IOUtils.skip(stream, peOffset - 0x40);

      // Read the PE signature and the COFF header.
      byte[] peHeader = new byte[24];
      IOUtils.readFully(stream, peHeader);

      if (peHeader[0] != 'P' || peHeader[1] != 'E' || peHeader[2] != 0 || peHeader[3] != 0) {
        return Optional.empty();
      }

      // Read the optional header magic...
      int peFormatMagic = stream.readUnsignedShort();

      // Skip optional header of appropriate size...
      if (peFormatMagic == 0x10b) {
        // The skip depends on the optional header magic. Any other magic skips nothing.
        IOUtils.skip(stream, 0xCE);
      } else if (peFormatMagic == 0x20b) {
        IOUtils.skip(stream, 0xDE);
      }

      // A zeroed CLR header entry in the data directory means the file is native.
      if (stream.readLong() == 0) {
        // The check reads 8 bytes as one little-endian long, so both the RVA and the size must be
        // zero.
        return Optional.of(PeFileType.NativePe);
      }

      return Optional.of(PeFileType.ManagedPe);
    }
  }
}
