// Stand-in for the Smaato SOMA SDK's ad downloader (the loading view, as the listener sees it).
package com.smaato.soma;

public interface AdDownloaderInterface {
}
