package com.fennetia.benefit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fennetia.benefit.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleIntegerWidget_
        extends SingleIntegerWidget
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SingleIntegerWidget_(Context context) {
        super(context);
        init_();
    }

    public SingleIntegerWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SingleIntegerWidget_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_single_integer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SingleIntegerWidget build(Context context) {
        SingleIntegerWidget_ instance = new SingleIntegerWidget_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleIntegerWidget build(Context context, AttributeSet attrs) {
        SingleIntegerWidget_ instance = new SingleIntegerWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleIntegerWidget build(Context context, AttributeSet attrs, int defStyle) {
        SingleIntegerWidget_ instance = new SingleIntegerWidget_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        text = (TextView) hasViews.findViewById(R.id.text);
    }
}
