package ning.uploader.http;

// Synthetic class
 class HttpPost$1 {
}
