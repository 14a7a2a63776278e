package media.image;

import Q.DefaultExtractorInput;
import Q.Extractor;
import Q.ExtractorInput;
import Q.ExtractorOutput;
import Q.PositionHolder;
import Q.SingleSampleExtractor;

import java.io.IOException;
import java.util.List;

import p1.G_2;
import p1.I;
import p1.a0_2;
import v.ParsableByteArray;

/** Extractor for AVIF (format 0), HEIF (format 1) and WebP (other formats) images. */
public final class ImageExtractor implements Extractor {

    public final int format;

    public final ParsableByteArray scratch = new ParsableByteArray(4);

    public final SingleSampleExtractor imageExtractor;

    /**
     * Picks the sample MIME type by format: 1 is HEIF and 2 is WebP. The default branch uses AVIF.
     */
    public ImageExtractor(final int format) {

        super();

        this.format = format;

        switch (format) {

            case 1:
                imageExtractor = new SingleSampleExtractor(-1, -1, "image/heif");
                return;
            case 2:
                imageExtractor = new SingleSampleExtractor(-1, -1, "image/webp");
                return;
            default:
                imageExtractor = new SingleSampleExtractor(-1, -1, "image/avif");
        }
    }

    private final void releaseAvif() {}

    private final void releaseHeif() {}

    private final void releaseWebp() {}

    /**
     * Returns this extractor for every format.
     */
    @Override
    public final Extractor getUnderlyingImplementation() {

        switch (format) {

            case 1:
                return this;
            case 2:
                return this;
            default:
                return this;
        }
    }

    @Override

    public final void init(final ExtractorOutput output) {

        // Every format hands output to the same single-sample extractor. read and seek delegate in
        // the same way.
        switch (format) {

            case 1:
                imageExtractor.init(output);
                return;
            case 2:
                imageExtractor.init(output);
                return;
            default:
                imageExtractor.init(output);
        }
    }

    @Override

    public final int read(final ExtractorInput input, final PositionHolder seekPosition) throws IOException {

        switch (format) {

            case 1:
                return imageExtractor.read(input, seekPosition);
            case 2:
                return imageExtractor.read(input, seekPosition);
            default:
                return imageExtractor.read(input, seekPosition);
        }
    }

    @Override

    public final void release() {

        switch (format) {

            case 1:
                return;
            case 2:
                return;
            default:
        }
    }

    @Override

    public final void seek(final long position, final long timeUs) {

        switch (format) {

            case 1:
                imageExtractor.seek(position, timeUs);
                return;
            case 2:
                imageExtractor.seek(position, timeUs);
                return;
            default:
                imageExtractor.seek(position, timeUs);
        }
    }

    @Override

    public final boolean sniff(final ExtractorInput extractorInput) {

        // Formats 0 and 1 run the same box check and differ only in the brand they compare. A
        // mismatch returns false.
        switch (this.format) {

            case 0:
                // 'ftyp' box with the 'avif' brand.
                DefaultExtractorInput avifInput = (DefaultExtractorInput) extractorInput;
                boolean avif = false;
                avifInput.o(4, false);
                ParsableByteArray avifScratch = scratch;
                avifScratch.D(4);

                avifInput.g(avifScratch.a, 0, 4, false);

                // Only the major brand is checked. A file that lists the brand only among its
                // compatible brands is rejected.
                if (avifScratch.w() == 1718909296) {

                    avifScratch.D(4);

                    avifInput.g(avifScratch.a, 0, 4, false);
                    if (avifScratch.w() == 1635150182) {
                        avif = true;
                    }
                }
                return avif;
            case 1:
                // 'ftyp' box with the 'heic' brand.
                DefaultExtractorInput heifInput = (DefaultExtractorInput) extractorInput;
                boolean heif = false;

                heifInput.o(4, false);
                ParsableByteArray heifScratch = scratch;
                heifScratch.D(4);

                heifInput.g(heifScratch.a, 0, 4, false);
                if (heifScratch.w() == 1718909296) {

                    heifScratch.D(4);

                    heifInput.g(heifScratch.a, 0, 4, false);
                    if (heifScratch.w() == 1751476579) {
                        heif = true;
                    }
                }
                return heif;
            default:
                // 'RIFF' header followed by the 'WEBP' form type.
                ParsableByteArray webpScratch = scratch;
                webpScratch.D(4);

                DefaultExtractorInput webpInput = (DefaultExtractorInput) extractorInput;
                boolean webp = false;

                webpInput.g(webpScratch.a, 0, 4, false);
                if (webpScratch.w() == 1380533830) {

                    webpInput.o(4, false);
                    webpScratch.D(4);

                    webpInput.g(webpScratch.a, 0, 4, false);
                    if (webpScratch.w() == 1464156752) {
                        webp = true;
                    }
                }
                return webp;
        }

    }

    @Override

    public final List getSniffFailureDetails() {

        // Every format returns the same value.
        switch (format) {

            case 1:
                {
                    G_2 iterator = I.j;
                    return a0_2.m;
                }
            case 2:
                {
                    G_2 iterator = I.j;
                    return a0_2.m;
                }
            default:
                {
                    G_2 iterator = I.j;
                    return a0_2.m;
                }
        }
    }

}
