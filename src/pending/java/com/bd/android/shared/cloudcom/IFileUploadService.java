package com.bd.android.shared.cloudcom;

import cd0.d_2;

import dd0.a_2;
import dd0.o_2;
import dd0.y_2;

import oa0.c0_2;
import oa0.e0_2;

/**
 * The full target URL is passed on each call, along with the request body built from the file.
 */
public interface IFileUploadService {
    @o_2
    d_2<e0_2> uploadFile(@y_2 String url, @a_2 c0_2 file);
}
