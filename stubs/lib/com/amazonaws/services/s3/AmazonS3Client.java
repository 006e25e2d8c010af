/* Stand-in for the firmware-storage client (aws-android-sdk-s3, not served): path-style GETs of bucket/key from the endpoint, see TransferUtility. */
package com.amazonaws.services.s3;

/** Where the storage is: objects are at endpoint/bucket/key. */
public class AmazonS3Client {
    private String endpoint = "https://s3.amazonaws.com";

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    public String getResourceUrl(String bucket, String key) {
        return endpoint + "/" + bucket + "/" + key;
    }
}
