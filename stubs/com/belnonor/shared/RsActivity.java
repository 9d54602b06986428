package com.belnonor.shared;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the maker's shared library, which is not part of this repository: the base
 * activity of the start screen and the five tools. The callers use AppCompatActivity's API only.
 */
public abstract class RsActivity extends AppCompatActivity
{
}
