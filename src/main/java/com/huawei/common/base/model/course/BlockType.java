/*
 * Kinds of outline block. Every constant implements isContainer: COURSE, CHAPTER, SECTION,
 * SEQUENTIAL and VERTICAL return true, and every later constant returns false. The nested Gson
 * deserializer turns a JSON string into a constant, with names that match no constant falling back
 * to OTHERS. isNotSupportType checks membership in NOT_SUPPORT_BLOCK_TYPES.
 */
package com.huawei.common.base.model.course;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Locale;

/**
 * 大纲内容类型实体
 */
public enum BlockType {
    /**
     * The five constants from COURSE to VERTICAL are the only ones whose isContainer returns true.
     */
    COURSE {
        @Override
        public boolean isContainer() {
            return true;
        }
    },
    CHAPTER {
        @Override
        public boolean isContainer() {
            return true;
        }
    },
    SECTION {
        @Override
        public boolean isContainer() {
            return true;
        }
    },
    SEQUENTIAL {
        @Override
        public boolean isContainer() {
            return true;
        }
    },
    VERTICAL {
        @Override
        public boolean isContainer() {
            return true;
        }
    },
    /**
     * From here to CASE_VIEW, every constant returns false from isContainer.
     */
    FLOWPLAYER {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    HTML {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    PDF {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    PROBLEM {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    DISCUSSION {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    OTHERS {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    EXAM {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    TIME_EXAM {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    VIDEOJS {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    EDX_SGA {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    LIVE {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    OPENASSESSMENT {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    TEST {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    POLL {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    SURVEY {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    SATISFACTION_SURVEY {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    LIVE_PLAYBACK_EDIT {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    STEP_BUILDER {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    SB_PB_HIDDEN {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    WORD_CLOUD {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    HTMLZIP {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    CASE_WRITE {
        @Override
        public boolean isContainer() {
            return false;
        }
    },
    CASE_VIEW {
        @Override
        public boolean isContainer() {
            return false;
        }
    };

    /**
     * 不支持展示的内容类型
     */
    public static final BlockType[] NOT_SUPPORT_BLOCK_TYPES =
            new BlockType[0];

    /**
     * Because NOT_SUPPORT_BLOCK_TYPES is declared empty, this returns false for any argument,
     * including null.
     */
    public static boolean isNotSupportType(BlockType blockType) {
        return Arrays.asList(NOT_SUPPORT_BLOCK_TYPES).contains(blockType);
    }

    public abstract boolean isContainer();

    public static class Deserializer implements JsonDeserializer<BlockType> {
        @Override
        public BlockType deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
            // getAsString throws for objects and arrays, and since that happens outside the try
            // below, those errors reach Gson instead of becoming OTHERS.
            final String type = json.getAsString();
            // matches requires the whole string to match, so "sb-x" and "pb-1" give SB_PB_HIDDEN,
            // while "xsb-1" falls through to the enum lookup. The htmlzip test is an exact,
            // case-sensitive comparison.
            if (type.matches("sb-.*") || type.matches("pb-.*")) {
                return SB_PB_HIDDEN;
            } else if (type.matches("htmlzip")) {
                return HTMLZIP;
            }
            // A name with no matching constant, such as "video" or "edx-sga", makes valueOf throw
            // IllegalArgumentException, which the catch turns into OTHERS.
            try {
                final BlockType blockType;
                switch (type) {
                    // A separate case is needed because upper-casing "step-builder" gives
                    // "STEP-BUILDER", whose hyphen matches no constant name.
                    case "step-builder":
                        blockType = STEP_BUILDER;
                        break;
                    default:
                        // Other names are upper-cased with Locale.US; for example, "vertical"
                        // becomes VERTICAL and "time_exam" becomes TIME_EXAM. The fixed locale
                        // avoids locale-specific case rules such as the Turkish dotted i.
                        blockType = BlockType.valueOf(type.toUpperCase(Locale.US));
                }
                return blockType;
            } catch (Exception e) {
                // 不支持的内容类型
                return BlockType.OTHERS;
            }
        }
    }
}
