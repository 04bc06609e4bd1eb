/*
 * Wraps either a model or an error from a computation; callers build it through data or error and
 * test isSuccess before reading the model.
 */
package net.zalvotix.androidresub.util;

public class Result<Model> {
   private final Model model;
   private final Throwable error;

    public static <Model> Result<Model> data(final Model data) {
        return new Result<>(data, null);
    }

    public static <Model> Result<Model> error(final Throwable throwable) {
        return new Result<>(null, throwable);
    }

    Result(final Model model, final Throwable error){
        this.model = model;
        this.error = error;
    }

    public Model getModel() {
        return model;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
        // A null model also counts as failure, so data(null) is not a success.
        return error == null && model != null;
    }

}
