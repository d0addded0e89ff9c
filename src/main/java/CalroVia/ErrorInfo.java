package CalroVia;

/**
 * What an error is: its category, its code and its message.
 */
public class ErrorInfo {
    private final ErrorCategory category;
    private final int code;
    private final String message;

    public ErrorInfo(String message) {
        this(null, CoreException.NO_ERROR_CODE, message);
    }

    public ErrorInfo(ErrorCategory category, String message) {
        this(category, CoreException.NO_ERROR_CODE, message);
    }

    public ErrorInfo(ErrorCategory category, int code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds an error from a localized message mask, a category and a code.
     */
    public static class Builder {
        private MessageLocalizer localizer;
        private String mask;
        private Object[] formatting;
        private String message;
        private ErrorCategory category;
        private int code = CoreException.NO_ERROR_CODE;

        /**
         * Sets the message.
         *
         * @param localizer The localizer of the mask.
         * @param mask The pre-formatted message.
         * @param formatting The formatting values.
         * @return This builder.
         */
        public Builder setMessage(MessageLocalizer localizer, String mask, Object... formatting) {
            this.localizer = localizer;
            this.mask = mask;
            this.formatting = formatting;
            this.message = null;
            return this;
        }

        /**
         * Localizes and formats the message.
         *
         * @return This builder.
         */
        public Builder prepare() {
            message = MessageFormatter.format(localizer, mask, formatting);
            return this;
        }

        public Builder setCategory(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public ErrorInfo build() {
            if (message == null) {
                prepare();
            }
            return new ErrorInfo(category, code, message);
        }

        /**
         * Builds the error without category or code.
         *
         * @return The error.
         */
        public ErrorInfo buildDefault() {
            if (message == null) {
                prepare();
            }
            return new ErrorInfo(message);
        }
    }
}
