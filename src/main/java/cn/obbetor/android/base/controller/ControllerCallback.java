package cn.obbetor.android.base.controller;

/**
 * Base type of the callbacks a controller reports its results of type T to.
 */
public abstract class ControllerCallback<T> {
}
