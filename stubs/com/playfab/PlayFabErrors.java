// Stand-in for PlayFab's error types: a call's result or error.
package com.playfab;

public class PlayFabErrors {
    public enum PlayFabErrorCode {
        /**
         * The real enum has many more codes.
         */
        ServiceUnavailable
    }

    public static class PlayFabError {
        public String httpStatus;
        public PlayFabErrorCode pfErrorCode;
        public String errorMessage;
    }

    public static class PlayFabResult<ResultT> {
        public PlayFabError Error;
        public ResultT Result;
    }
}
