package torn.dynamic;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

final class StubCompiler {
	static final int STUB_STATIC = 0;
	static final int STUB_DYNAMIC = 1;
	static final int STUB_DYNAMIC_TARGET = 2;
	static final int STUB_CONSTRUCTOR = 3;

	private static final Class OBJECT_CLASS = Object.class;
	private static final Class STRING_CLASS = String.class;

	// Miscellaneous byte codes.
	private static final int opc_aconst_null = 0x01;
	private static final int opc_iconst_0 = 0x03;
	private static final int opc_bipush = 0x10;
	private static final int opc_sipush = 0x11;

	// Loading constants on to the operand stack.
	private static final int opc_ldc = 0x12;
	private static final int opc_ldc_w = 0x13;
	private static final int opc_ldc2_w = 0x14;

	private static final int opc_aaload = 0x32;
	private static final int opc_aastore = 0x53;

	private static final int opc_dup = 0x59;

	// Field access byte codes.
	private static final int opc_getfield = 0xb4;
	private static final int opc_putfield = 0xb5;
	private static final int field_put = 1;
	private static final int field_static = -2;

	// Method invocation byte codes.
	private static final int opc_invokevirtual = 0xb6;
	private static final int opc_invokespecial = 0xb7;
	private static final int opc_invokestatic = 0xb8;
	private static final int opc_invokeinterface = 0xb9;

	 // Object creation byte codes.
	private static final int opc_new = 0xbb;

	// Local variable byte codes.
	private static final int opc_aload = 0x19;
	private static final int opc_astore = 0x3a;
	private static final int opc_aload_0 = 0x2a;
	private static final int opc_aload_1 = 0x2b;

	// Return byte codes.
	private static final int opc_areturn = 0xb0;
	private static final int opc_return = 0xb1;

	private static final int opc_checkcast = 0xc0;

	// Primitive type kinds - kind + 4 indexes the wrapper tables; the kind is
	// also added to the astore/aload opcodes.
	private static final int kind_i = -4;
	private static final int kind_l = -3;
	private static final int kind_f = -2;
	private static final int kind_d = -1;
	private static final int kind_a = 0;
	private static final int kind_b = 1;
	private static final int kind_c = 2;
	private static final int kind_s = 3;
	private static final int kind_z = 4;

	// Constant pool specification.

	// Constant pool tags.
	private static final short CONSTANT_UTF8 = 1;
	private static final short CONSTANT_UNICODE = 2;
	private static final short CONSTANT_INTEGER = 3;
	private static final short CONSTANT_FLOAT = 4;
	private static final short CONSTANT_LONG = 5;
	private static final short CONSTANT_DOUBLE = 6;
	private static final short CONSTANT_CLASS = 7;
	private static final short CONSTANT_STRING = 8;
	private static final short CONSTANT_FIELD = 9;
	private static final short CONSTANT_METHOD = 10;
	private static final short CONSTANT_INTERFACEMETHOD = 11;
	private static final short CONSTANT_NAMEANDTYPE = 12;

	// Access flags.
	private static final short ACC_PUBLIC = 0x0001;
	private static final short ACC_PRIVATE = 0x0002;
	private static final short ACC_FINAL = 0x0010;
	private static final short ACC_SUPER = 0x0020;
	private static final short ACC_INTERFACE = 0x0200;

	// The java magic: 4 bytes: 0xCAFEBABE
	// Java minor/major version: 4 bytes: (3 45)
	private static final int JAVA_MAGIC = 0xCAFEBABE;
	private static final short JAVA_MAJOR_VERSION = 45;
	private static final short JAVA_MINOR_VERSION = 3;

	// Constant pool entry indices.
	private static final int CP_SUPERCLASS_NAME = 1;
	private static final int CP_SUPERCLASS = 2;
	private static final int CP_GENERATED_CLASS = 3;
	private static final int CP_TARGET_CLASS = 4;
	private static final int CP_TARGET_STRING = 5;
	private static final int CP_INVOKE_STRING = 6;
	private static final int CP_INIT_STRING = 7;
	private static final int CP_VOID_DESCRIPTOR_STRING = 8;
	private static final int CP_CODE_STRING = 9;
	private static final int CP_CONSTRUCTOR_SIGNATURE = 10;
	private static final int CP_SUPERCLASS_CONSTRUCTOR = 11;
	private static final int CP_TARGET_METHOD_NAME_AND_TYPE = 12;
	private static final int CP_INVOKE_SIGNATURE = 13;
	private static final int CP_TARGET_METHOD_SIGNATURE = 14;
	private static final int CP_TARGET_CLASS_DESCRIPTOR = 15;
	private static final int CP_GENERATED_CLASS_NAME = 16;
	private static final int CP_TARGET_CLASS_NAME = 17;
	private static final int CP_TARGET_METHOD_NAME = 18;
	private static final int CP_TARGET_METHOD = 19;
	private static final int CP_SET_TARGET_STRING = 20;
	private static final int CP_SET_TARGET_SIGNATURE = 21;
	private static final int CP_TARGET_FIELD_NAME_AND_TYPE = 22;
	private static final int CP_TARGET_FIELD = 23;

	private static final byte[] header = {
		(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE,
		0, (byte) 3, // Minor version.
		0, (byte) 45 // Major version.
	};

	// Constant pool header.
	// [2:constant_pool_count] [BYTE STREAM OF CONSTANT POOL ENTRIES]

	private static final byte[] classinfo = {
		0, 49, // Access flags.
		0, 3, // Generated class index.
		0, 2, // Superclass index.
		0, 0 // interfaces_count
	};

	// Written only for dynamic stubs.
	private static final byte[] fields_target = {
		0, 1, // fields_count.
		0, 2, // access_flags.
		0, 5, // name_index.
		0, 15, // descriptor_index.
		0, 0 // attributes_count.
	};

	private static final byte[] fields_none = {
		0, 0 // fields_count.
	};

	// Constructor code.
	private static final byte[] constructor = {
		// method_info's: (ACC_PUBLIC) ("<init>":()V) (1 attribute: Code
		// attribute) (JVM code).
		0, 1, // mi(0)= access_flags.
		0, 7, // mi(0)= name_index.
		0, 8, // mi(0)= descriptor_index.
		0, 1, // mi(0)= attributes_count + jvm code.
		0, 9, // mi(0)= CP_CODE_STRING.
		0, 0, 0, 17, // mi(0)= byte length of code.
		0, 1, // mi(0)= max_stack.
		0, 1, // mi(0)= max_locals.
		0, 0, 0, 5, // mi(0)= byte length of JVM code.
		42, // mi(0)= aload_0. (1)
		(byte) 183, // mi(0)= invokespecial. (3)
		0, 11, // mi(0)= superclass.constructor index (2). Indices (4, 5)
		(byte) 177, // mi(0)= return (6)
		0, 0, // mi(0)= exceptions_count.
		0, 0 // mi(0)= attributes_count.
	};

	// Written only for dynamic stubs:
	private static final byte[] setTarget_method = {
		0, 1, // mi(0)= access_flags.
		0, 20, // mi(0)= name_index.
		0, 21, // mi(0)= descriptor_index.
		0, 1, // mi(0)= attributes_count.

		0, 9, // mi(0)= CP_CODE_STRING
		0, 0, 0, 21, // mi(0,0)= byte length of code.
		0, 2, // mi(0,0)= max_stack.
		0, 2, // mi(0,0)= max_locals.
		0, 0, 0, 9, // mi(0,0)= byte length of JVM code,

		42, // mi(0,0)= aload_0
		43, // mi(0,0)= aload_1
		(byte) 192, 0, 4, // mi(0,0)= checkcast (4)
		(byte) 181, 0, 23, // mi(0,0)= putfield target class (5)
		(byte) 177, // mi(0,0)= return (7)
		0, 0, // mi(0,0)= exceptions_count
		0, 0, // mi(0,0)= attributes_count
	};

	private static final byte[] invoke_methodHeader = {
		0, 1, // mi(0)= access_flags.
		0, 6, // mi(0)= name_index.
		0, 13, // mi(0)= descriptor_index.
		0, 1, // mi(0)= attributes_count.
		0, 9, // mi(0)= CP_CODE_STRING.
		0, 0, 0, 12, // mi(0) byte length of code... (var)
		0, 0, // mi(0) max_stack. (var)
		0, 0, // mi(0) max_locals. (var)
		0, 0, 0, 0 // mi(0) byte length of JVM code. (var)
	};

	private static final byte[] invoke_methodFooter = {
			0, 0, // mi(0)= exceptions_count.
			0, 0 // mi(0)= attributes_count.
		};

	private static final byte[] attributes = {
		0, 0 // attributes count (static).
	};

	/**
	 * Patches the shared header array in place and returns that same array, so it must be written
	 * out before the next call. Every patched field is one low byte, so each value must be below
	 * 256. The attribute length is the code size plus 12 for max_stack, max_locals, code_length,
	 * exceptions_count and attributes_count, which take 2 + 2 + 4 + 2 + 2 bytes.
	 */
	private static byte[] invoke_methodHeader(int jvmCodeSize, int slots, int wideSlots) {
		invoke_methodHeader[13] = (byte)(jvmCodeSize + 12);
		// On the stack a long or double argument takes two slots. The extra stack covers new, dup
		// and the boxed value when a primitive return is boxed, plus a wide long or double.
		invoke_methodHeader[15] = (byte)(slots + wideSlots + 4);
		// Locals are this plus the arguments, plus three more: convertFromPrimitive parks a return
		// value in the local after the last argument, and a long or double takes two.
		invoke_methodHeader[17] = (byte)(slots + 3);
		invoke_methodHeader[21] = (byte)jvmCodeSize;
		return invoke_methodHeader;
	}

	/**
	 * The wrapper block starts at class_index with the UTF-8 name. Its class entry is at +1 and
	 * the unboxing Methodref at +5, as laid out by addCpoolEntriesForPrimitiveConversion.
	 */
	private static void convertToPrimitive(ByteArray stream, int kind) {
		int class_index = cpoolWrapperIndex[kind + 4];
		stream.write(opc_checkcast);
		stream.write(0); // Constant.
		stream.write(class_index + 1);
		stream.write(opc_invokevirtual);
		stream.write(0); // Constant.
		stream.write(class_index + 5);
	}

	/**
	 * Stores the primitive result in a local, creates the wrapper and reloads the value under it,
	 * because new must come before the value on the stack for invokespecial <init>. The wrapper
	 * constructor Methodref sits at +8.
	 */
	private static void convertFromPrimitive(ByteArray stream, int kind, int local) {
		int class_index = cpoolWrapperIndex[kind + 4];
		// boolean, byte, char and short are stored and loaded as int.
		if(kind > 0) kind = kind_i;
		stream.write(opc_astore + kind);
		// The local after the last argument slot is used, since the arguments are no longer needed
		// once the call has returned.
		stream.write(local + 1);
		stream.write(opc_new);
		stream.write(0); // Constant.
		stream.write(class_index + 1);
		stream.write(opc_dup);
		stream.write(opc_aload + kind);
		stream.write(local + 1);
		stream.write(opc_invokespecial);
		stream.write(0); // Constant.
		stream.write(class_index + 8);
	}

	private static void castTo(ByteArray stream, Class cast_class) {
		int cp_index = getCastedClassInfoPoolIndex(cast_class);
		stream.write(opc_checkcast);
		stream.write(0); // Constant.
		stream.write(cp_index + 1);
	}

	/**
	 * This builds only the bytecode of invoke. Local 0 is the stub and locals 1 and up hold the
	 * Object arguments, so offset starts at 1.
	 */
	private static ByteArray createInvokeMethodCode(int stub_type, Class[] arguments, Class return_type, boolean is_interface) {
		ByteArray stream = new ByteArray(80); // JVM code size.
		int offset = 1;

		switch(stub_type) {
		case STUB_DYNAMIC:
			stream.write(opc_aload_0);
			stream.write(opc_getfield);
			stream.write(0); // Constant.
			stream.write(CP_TARGET_FIELD);
			break;

		case STUB_DYNAMIC_TARGET:
			stream.write(opc_aload_1);
			stream.write(opc_checkcast);
			stream.write(0); // Constant.
			stream.write(CP_TARGET_CLASS);
			// For a target stub, local 1 is the receiver, so the parameters of the target method
			// start at local 2.
			offset = 2; // target was argument 0, hence parameters start at 1.
			break;

		case STUB_CONSTRUCTOR:
			// new and dup leave two references: invokespecial <init> consumes one, and areturn
			// returns the other.
			stream.write(opc_new);
			stream.write(0); // Constant.
			stream.write(CP_TARGET_CLASS);
			stream.write(opc_dup);
			break;
		}

		for(int i = 0; i < arguments.length; i++) {
			// Arguments arrive as java.lang.Object: cast them to their
			// reference type or unbox them to their primitive type.
			if(offset <= 3) stream.write(opc_aload_0 + offset++);
			else {
				stream.write(opc_aload);
				stream.write(offset++);
			}

			Class type = arguments[i];
			// An argument declared as Object needs no checkcast, which is why
			// checkArgsNeededToBeCast reserves no pool entry for it.
			if(type != OBJECT_CLASS) {
				int kind = getKind(type);
				if(kind == kind_a) castTo(stream, type);
				else {
					convertToPrimitive(stream, kind);
				}
			}
		}

		if(stub_type == STUB_CONSTRUCTOR) {
			stream.write(opc_invokespecial);
			stream.write(0); // Constant.
			stream.write(CP_TARGET_METHOD);
			stream.write(opc_areturn);
		}
		else {
			if(stub_type == STUB_STATIC) {
				stream.write(opc_invokestatic);
				stream.write(0); // Constant.
				stream.write(CP_TARGET_METHOD);
			}
			else {
				if(is_interface) {
					stream.write(opc_invokeinterface);
					stream.write(0); // Constant.
					stream.write(CP_TARGET_METHOD);
					// invokeinterface carries an argument-slot count that includes the receiver,
					// followed by a zero byte. A long or double argument takes two slots.
					// The target is an extra argument.
					stream.write(arguments.length + 1 + wideArguments(arguments));
					stream.write(0); // Constant byte.
				}
				else {
					stream.write(opc_invokevirtual);
					stream.write(0); // Constant byte.
					stream.write(CP_TARGET_METHOD);
				}
			}

			// invoke always returns Object, so a void target yields null.
			if(return_type == void.class) {
				stream.write(opc_aconst_null);
				stream.write(opc_areturn);
			}
			else {
				int kind = getKind(return_type);
				if(kind == kind_a) stream.write(opc_areturn);
				else {
					convertFromPrimitive(stream, kind, arguments.length);
					stream.write(opc_areturn);

				}
			}
		}

		return stream;
	}

	/** The number of long and double arguments, which take a second slot. */
	private static int wideArguments(Class[] arguments) {
		int count = 0;
		for(int i = 0; i < arguments.length; i++)
			if(arguments[i] == long.class || arguments[i] == double.class) count++;
		return count;
	}

	private static Class[] _castedClasses;
	private static int _castedClassInfoPoolIndex;

	/**
	 * Each cast class takes two pool entries, a UTF-8 name and then a class entry, so class i
	 * begins at base + 2 * i and castTo adds 1 to reach the class entry. An unknown class throws.
	 */
	private static int getCastedClassInfoPoolIndex(Class requested) {
		if(_castedClasses != null) {
			for(int i = 0; i < _castedClasses.length; i++) {
				if(_castedClasses[i] == requested) {
					return _castedClassInfoPoolIndex + 2 * i;
				}
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * This buffer is shared by the three builders below. Each result must be written before the
	 * next builder runs, and only the low index bytes are set, so indices must be under 256.
	 */
	private static final byte[] entry = new byte[] { 0,0,0,0,0 }; // Re-use entries.

	private static byte[] nameAndTypeEntry(int name_index, int type_index) {
		entry[0] = CONSTANT_NAMEANDTYPE;
		entry[2] = (byte)( name_index >>> 0 & 0xFF);
		entry[4] = (byte)( type_index >>> 0 & 0xFF);
		return entry;
	}

	private static byte[] methodEntry(int class_index, int name_and_type_index) {
		entry[0] = CONSTANT_METHOD;
		entry[2] = (byte)( class_index >>> 0 & 0xFF);
		entry[4] = (byte)( name_and_type_index >>> 0 & 0xFF);
		return entry;
	}

	private static byte[] interfaceMethodEntry(int class_index, int name_and_type_index) {
		entry[0] = CONSTANT_INTERFACEMETHOD;
		entry[2] = (byte)( class_index >>> 0 & 0xFF);
		entry[4] = (byte)( name_and_type_index >>> 0 & 0xFF);
		return entry;
	}

	/**
	 * The tag byte is CONSTANT_CLASS. Only the low byte of the name index is set.
	 */
	private static final byte[] class_entry = new byte[] { 7,0,0 }; // Re-use entry.

	private static byte[] classEntry(int name_index) {
		class_entry[2] = (byte)( name_index >>> 0 & 0xFF);
		return class_entry;
	}

	private static byte[] utf8Entry(String value) {
		byte[] entry = utf8Entry_fast(value, false);
		return entry != null ? entry : utf8Entry_fallback(value, false);
	}

	private static byte[] utf8ClassNameEntry(String value) {
		byte[] entry = utf8Entry_fast(value, true);
		return entry != null ? entry : utf8Entry_fallback(value, true);
	}

	// Returns null on any character outside 0x01..0x7f.
	private static byte[] utf8Entry_fast(String value, boolean as_internal_class_name /* convert '.' -> '/' */) {
		int len = value.length();
		byte[] entry = new byte[len + 3];
		entry[0] = CONSTANT_UTF8;
		// The two-byte length field caps entries at 65535 bytes. Longer values wrap here.
		entry[1] = (byte)( len >>> 8 & 0xFF);
		entry[2] = (byte)( len >>> 0 & 0xFF);
		int pos = 3;

		if(as_internal_class_name) {
			for(int i = 0; i < len; i++) {
				char c = value.charAt(i);
				if(c == '.') c = '/';
				else if(c < 0x01 || c > 0x7f) return null;
				entry[pos++] = (byte)c;
			}
		}
		else {
			for(int i = 0; i < len; i++) {
				char c = value.charAt(i);
				if(c < 0x01 || c > 0x7f) return null;
				entry[pos++] = (byte)c;
			}
		}

		return entry;
	}

	// Slower, but handles all possible Unicode characters:
	private static byte[] utf8Entry_fallback(String value, boolean as_internal_class_name) {
		int len = value.length();
		int utf_length = 0;
		char[] cs = value.toCharArray();

		if(as_internal_class_name) {
			for(int i = 0; i < cs.length; i++) {
				if(cs[i] == '.') cs[i] = '/';
			}
		}

		for(int i = 0; i < len; i++) {
			char c = cs[i];
			if((c >= 0x0001) && (c <= 0x007F)) {
				utf_length++;
			}
			else if(c > 0x07FF){
				utf_length += 3;
			}
			else{
				utf_length += 2;
			}
		}

		int pos = 0;
		byte[] entry = new byte[utf_length + 3];
		entry[pos++] = CONSTANT_UTF8;
		entry[pos++] = (byte)( utf_length >>> 8 & 0xFF);
		entry[pos++] = (byte)( utf_length >>> 0 & 0xFF);

		for(int i = 0; i < len; i++) {
			char c = cs[i];
			if((c >= 0x0001) && (c <= 0x007F)){
				entry[pos++] = (byte)c;
			}
			else if(c > 0x07FF){
				entry[pos++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
				entry[pos++] = (byte)(0x80 | ((c >>  6) & 0x3F));
				entry[pos++] = (byte)(0x80 | ((c >>  0) & 0x3F));
			}
			else{
				entry[pos++] = (byte)(0xC0 | ((c >>  6) & 0x1F));
				entry[pos++] = (byte)(0x80 | ((c >>  0) & 0x3F));
			}
		}

		return entry;
	}

	// Descriptor of invoke: "(Ljava/lang/Object;...)Ljava/lang/Object;" with
	// the given number of arguments.
	private static byte[] invokeMethodSignatureEntry(int length) {
		// For example, 2 arguments give 2 + 2 * 18 + 18 = 56 UTF-8 bytes.
		int utf8_len = 2/*( )*/ + length * java_lang_object.length + java_lang_object.length /*return*/;
		byte[] entry = new byte[3 + utf8_len];
		int pos = 0;
		entry[pos++] = CONSTANT_UTF8;
		entry[pos++] = (byte)(utf8_len >>> 8 & 0xFF);
		entry[pos++] = (byte)(utf8_len >>> 0 & 0xFF);
		entry[pos++] = '(';

		while(--length >= 0) {
			System.arraycopy(java_lang_object, 0, entry, pos, java_lang_object.length);
			pos += java_lang_object.length;
		}

		entry[pos++] = ')';

		System.arraycopy(java_lang_object, 0, entry, pos, java_lang_object.length);
		return entry;
	}

	/**
	 * The length is backpatched after the descriptor is written, because nested array and class
	 * names make it unknown up front.
	 */
	private static void append_methodSignatureEntry(ByteArray entry, Class[] parameters, Class return_type) {
		int index = entry.length(), length;
		entry.write(CONSTANT_UTF8);
		entry.write(0); // utflen placeholder.
		entry.write(0);
		entry.write('(');

		for(int i = 0; i < parameters.length; i++) {
			append_typeDescriptor(entry, parameters[i]);
		}

		entry.write(')');
		append_typeDescriptor(entry, return_type);

		length = entry.length() - index - 3;
		entry.set(index + 1, (length >>> 8 & 0xFF));
		entry.set(index + 2, (length >>> 0 & 0xFF));
	}

	private static void append_typeDescriptorEntry(ByteArray entry, Class type) {
		int index = entry.length(), length;
		entry.write(CONSTANT_UTF8);
		entry.write(0); // utflen placeholder.
		entry.write(0);

		append_typeDescriptor(entry, type);

		length = entry.length() - index - 3;
		entry.set(index + 1, (length >>> 8 & 0xFF));
		entry.set(index + 2, (length >>> 0 & 0xFF));
	}

	private static void append_typeDescriptor(ByteArray entry, Class type) {
		if(type == OBJECT_CLASS ) { entry.write(java_lang_object); return; }
		if(type == STRING_CLASS) { entry.write(java_lang_string); return; }
		if(type.isPrimitive()) {
			if(type == int.class) { entry.write('I'); return; }
			if(type == boolean.class) { entry.write('Z'); return; }
			if(type == char.class) { entry.write('C'); return; }
			if(type == byte.class) { entry.write('B'); return; }
			if(type == short.class) { entry.write('S'); return; }
			if(type == long.class) { entry.write('J'); return; }
			if(type == float.class) { entry.write('F'); return; }
			if(type == double.class) { entry.write('D'); return; }
			if(type == void.class) { entry.write('V'); return; }
		}

		// Not primitive.

		if(!type.isArray()) {
			entry.write('L');

			char[] chars = type.getName().toCharArray();
			int len = chars.length;
			for(int i = 0; i < len; i++) {
				char c = chars[i];
				if(c == '.') c = '/';
				if((c >= 0x0001) && (c <= 0x007F)) {
					entry.write(c);
				}
				else if(c > 0x07FF){
					entry.write(0xE0 | ((c >> 12) & 0x0F));
					entry.write(0x80 | ((c >>  6) & 0x3F));
					entry.write(0x80 | ((c >>  0) & 0x3F));
				}
				else{
					entry.write(0xC0 | ((c >>  6) & 0x1F));
					entry.write(0x80 | ((c >>  0) & 0x3F));
				}
			}

			entry.write(';');
		}
		else {
			entry.write('[');
			append_typeDescriptor(entry, type.getComponentType());
		}
	}

	/**
	 * Returns the distinct non-Object reference parameter types in first-seen order, or null if
	 * there are none. Their order fixes the pool layout used by getCastedClassInfoPoolIndex.
	 */
	private static Class[] checkArgsNeededToBeCast(Class[] args) {
		ArrayList list = null;

		for(int i = 0; i < args.length; i++) {
			Class type = args[i];
			if(type != OBJECT_CLASS && !type.isPrimitive()) {
				if(list == null) list = new ArrayList();
				if(!list.contains(type)) list.add(type);
			}
		}

		return list == null ? null : (Class[])list.toArray(new Class[list.size()]);
	}

	private static final boolean[] typeMap = new boolean[9];
	private static final int[] cpoolWrapperIndex = new int[9];

	/**
	 * Resets the shared typeMap and marks each primitive kind once, even if it appears several
	 * times. Returns how many nine-entry conversion blocks the pool needs.
	 */
	private static int checkPrimitives(Class[] args, Class return_type) {
		int index = 0;

		for(int i = 0; i < typeMap.length; i++) {
			typeMap[i] = false;
		}

		for(int i = 0; i < args.length; i++) {
			int kind = getKind(args[i]);
			if(kind != kind_a && !typeMap[kind + 4]) {
				typeMap[kind + 4] = true;
				index++;
			}
		}

		// Void is skipped because getKind has no kind for it and would throw InternalError.
		if(return_type != void.class) {
			int kind = getKind(return_type);
			if(kind != kind_a && !typeMap[kind + 4]) {
				typeMap[kind + 4] = true;
				index++;
			}
		}

		return index;
	}

	private static final byte[][] wrapperClass = new byte[][] {
		new byte[]{ CONSTANT_UTF8,0,17,  106,97,118,97,47,108,97,110,103,47,73,110,116,101,103,101,114 },
		new byte[]{ CONSTANT_UTF8,0,14,  106,97,118,97,47,108,97,110,103,47,76,111,110,103 },
		new byte[]{ CONSTANT_UTF8,0,15,  106,97,118,97,47,108,97,110,103,47,70,108,111,97,116 },
		new byte[]{ CONSTANT_UTF8,0,16,  106,97,118,97,47,108,97,110,103,47,68,111,117,98,108,101 },
		null,
		new byte[]{ CONSTANT_UTF8,0,14,  106,97,118,97,47,108,97,110,103,47,66,121,116,101 },
		new byte[]{ CONSTANT_UTF8,0,19,  106,97,118,97,47,108,97,110,103,47,67,104,97,114,97,99,116,101,114 },
		new byte[]{ CONSTANT_UTF8,0,15,  106,97,118,97,47,108,97,110,103,47,83,104,111,114,116 },
		new byte[]{ CONSTANT_UTF8,0,17,  106,97,118,97,47,108,97,110,103,47,66,111,111,108,101,97,110 },
	};

	private static final byte[][] conversionMethod = new byte[][] {
		new byte[]{ CONSTANT_UTF8,0,8,  105,110,116,86,97,108,117,101 },
		new byte[]{ CONSTANT_UTF8,0,9,  108,111,110,103,86,97,108,117,101 },
		new byte[]{ CONSTANT_UTF8,0,10,  102,108,111,97,116,86,97,108,117,101 },
		new byte[]{ CONSTANT_UTF8,0,11,  100,111,117,98,108,101,86,97,108,117,101 },
		null,
		new byte[]{ CONSTANT_UTF8,0,9,  98,121,116,101,86,97,108,117,101 },
		new byte[]{ CONSTANT_UTF8,0,9,  99,104,97,114,86,97,108,117,101 },
		new byte[]{ CONSTANT_UTF8,0,10,  115,104,111,114,116,86,97,108,117,101 },
		new byte[]{ CONSTANT_UTF8,0,12,  98,111,111,108,101,97,110,86,97,108,117,101 },
	};

	// "()I" etc.
	private static final byte[][] conversionMethodSignature = new byte[][] {
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,73 },
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,74 },
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,70 },
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,68 },
		null,
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,66 },
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,67 },
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,83 },
		new byte[]{ CONSTANT_UTF8,0,3,  40,41,90 },
	};

	// Boxed object wrapper constructors.
	private static final byte[][] wrapperConstructorDescriptor = new byte[][] {
		new byte[]{ CONSTANT_UTF8,0,4,  40,73,41,86 },
		new byte[]{ CONSTANT_UTF8,0,4,  40,74,41,86 },
		new byte[]{ CONSTANT_UTF8,0,4,  40,70,41,86 },
		new byte[]{ CONSTANT_UTF8,0,4,  40,68,41,86 },
		null,
		new byte[]{ CONSTANT_UTF8,0,4,  40,66,41,86 },
		new byte[]{ CONSTANT_UTF8,0,4,  40,67,41,86 },
		new byte[]{ CONSTANT_UTF8,0,4,  40,83,41,86 },
		new byte[]{ CONSTANT_UTF8,0,4,  40,90,41,86 },
	};

	/**
	 * Writes nine entries in a fixed order. Its callers address them by offset: +1 class, +5
	 * unboxing method, +8 constructor method. Returns the next free index.
	 */
	private static int addCpoolEntriesForPrimitiveConversion(
					   ByteArray stream,
					   int index,
			           byte[] wrapper_class_entry,
					   byte[] conversion_method_priv_entry,
					   byte[] conversion_method_signature_entry,
					   byte[] wrapper_constructor_signature_entry
				   ) {

		stream.write(wrapper_class_entry);
		stream.write(classEntry(index));
		stream.write(conversion_method_priv_entry); // Utf8.
		stream.write(conversion_method_signature_entry); // Utf8.
		stream.write(nameAndTypeEntry(index + 2, index + 3));
		stream.write(methodEntry(index + 1, index + 4));
		stream.write(wrapper_constructor_signature_entry);// Utf8.
		// The wrapper constructor shares the <init> name entry from the fixed pool.
		stream.write(nameAndTypeEntry(CP_INIT_STRING, index + 6));
		stream.write(methodEntry(index + 1, index + 7));

		return index + 9;
	}

	private static int addCpoolEntriesForClassCast(ByteArray stream, int index, Class cast_class) {
		stream.write(utf8ClassNameEntry(cast_class.getName()));
		stream.write(classEntry(index));
		return index + 2;
	}

	/**
	 * Kinds run from -4 to 4, so kind + 4 indexes the nine-slot tables. Slot 4, the reference
	 * kind, is null in those tables and is never used for a conversion.
	 */
	private static int getKind(Class type) {
		if(type.isPrimitive()) {
			if(type == int.class) return kind_i;
			if(type == boolean.class) return kind_z;
			if(type == float.class) return kind_f;
			if(type == long.class) return kind_l;
			if(type == double.class)  return kind_d;
			if(type == char.class) return kind_c;
			if(type == short.class) return kind_s;
			if(type == byte.class) return kind_b;
			// Only void reaches this point among the primitives, and callers must filter it out
			// first.
			throw new InternalError();
		}

		return kind_a;
	}

	// Constant pool entries 1..12, shared by all stubs (see the CP_* indices).
	private static final byte[] std_cpoolEntries = new byte[] {
		CONSTANT_UTF8,0,17, 't','o','r','n','/','d','y','n','a','m','i','c','/','S','t','u','b', // Superclass name.
		CONSTANT_CLASS,0,1, // Superclass.
		CONSTANT_CLASS,0,16, // Generated class.
		CONSTANT_CLASS,0,17, // Target class.
		CONSTANT_UTF8,0,6,'t','a','r','g','e','t',
		CONSTANT_UTF8,0,6,'i','n','v','o','k','e',
		CONSTANT_UTF8,0,6,'<','i','n','i','t','>',
		CONSTANT_UTF8,0,3, '(',')','V', // Void descriptor.
		CONSTANT_UTF8,0,4,'C','o','d','e', // Code
		CONSTANT_NAMEANDTYPE,0,7,0,8, // Constructor name and type: <init>()V
		CONSTANT_METHOD,0,2,0,10, // Superclass constructor.
		CONSTANT_NAMEANDTYPE,0,18,0,14, // Target name and type: (CP_TARGET_METHOD_NAME, CP_TARGET_METHOD_SIGNATURE)
	};

	private static final byte[] target_cpoolEntries = new byte[] {
		CONSTANT_UTF8,0,9, 's','e','t','T','a','r','g','e','t', // CP_SET_TARGET_STRING
		CONSTANT_UTF8,0,21, '(','L', 'j', 'a','v', 'a', '/','l','a', 'n','g','/', 'O', 'b', 'j', 'e', 'c', 't', ';', ')', 'V', // CP_SET_TARGET_SIGNATURE
		CONSTANT_NAMEANDTYPE,0,5, 0,15, // CP_TARGET_FIELD_NAME_AND_TYPE
		CONSTANT_FIELD, 0,3, 0,22 // CP_TARGET_FIELD
	};

	private static final byte[] java_lang_object = {
			'L','j', 'a', 'v','a', '/','l', 'a','n','g','/', 'O', 'b', 'j', 'e', 'c', 't', ';'
	};

	private static final byte[] java_lang_string = {
		'L','j', 'a', 'v','a', '/','l', 'a','n','g','/', 'S', 't', 'r', 'i', 'n', 'g', ';'
	};

	/**
	 * Emits the class file of a stub calling the given method or constructor.
	 */
	static void emitStubCode(ByteArray stream, String generated_class_name, AccessibleObject method_or_field, int stub_type) {
		try {
		String member_name;
		Class target_class, return_type;
		Class[] parameters;

		if(method_or_field instanceof Method) {
			if(stub_type != STUB_STATIC && stub_type != STUB_DYNAMIC && stub_type != STUB_DYNAMIC_TARGET) throw new IllegalArgumentException();
			Method method = (Method)method_or_field;
			member_name = method.getName();
			target_class = method.getDeclaringClass();
			parameters = method.getParameterTypes();
			return_type = method.getReturnType();
		}
		else if(method_or_field instanceof Constructor) {
			if(stub_type != STUB_CONSTRUCTOR) throw new IllegalArgumentException();
			member_name = "<init>";
			Constructor constructor = (Constructor)method_or_field;
			target_class = constructor.getDeclaringClass();
			parameters = constructor.getParameterTypes();
			return_type = target_class;
		}
		else {
			throw new IllegalArgumentException();
		}

		boolean target_is_interface = target_class.isInterface();
		if(target_is_interface && stub_type == STUB_STATIC) throw new IllegalArgumentException();

		int parameters_length = parameters.length;
		// For a target stub the receiver arrives as an extra Object argument to invoke, so the
		// invoke descriptor and local slot count include it.
		if(stub_type == STUB_DYNAMIC_TARGET) parameters_length++; // Always has a target;

		// The limit keeps the invoke code, its max_stack and its max_locals small, because
		// invoke_methodHeader writes each of them into a single byte.
		if(parameters_length > 6) {
			throw new IllegalArgumentException("More than 6 arguments in call to invoke not supported");
		}

		// This fills typeMap, which the pool loop below reads. No other checkPrimitives call may
		// run between the two, because typeMap is shared static state.
		int primitive_conversions = checkPrimitives(parameters, return_type); // I, J, F, D, C, S, B, Z
		Class[] required_casts = checkArgsNeededToBeCast(parameters);
		int required_casts_length = required_casts == null ? 0 : required_casts.length;

		int methods = 2; // Invoke and constructor.
		if(stub_type == STUB_DYNAMIC) methods++; // setTarget() method.

		// The class file stores one more than the number of entries. The count is written below as
		// a single low byte, so it must stay under 256. For example, a dynamic stub taking an int
		// and a String gives 24 + 9 + 2 = 35.
		int constant_pool_size =
				// Fixed entries 1..19 (1..23 with setTarget), plus one.
				(stub_type == STUB_DYNAMIC ? 24 : 20) +
				// Conversions.
				9 * primitive_conversions +
				// Checked casts of Object (e.g. Object -> String)
				2 * required_casts_length;

		stream.write(header);
		stream.write(0); // Constant pool size (must be BYTE:0 + BYTE:N).
		stream.write(constant_pool_size); // pool size.
		stream.write(std_cpoolEntries);
		stream.write(invokeMethodSignatureEntry(parameters_length));
		// A constructor's descriptor must return V even though invoke returns the new instance, so
		// void replaces the declaring class here.
		append_methodSignatureEntry(stream, parameters, stub_type == STUB_CONSTRUCTOR ? void.class : return_type);
		append_typeDescriptorEntry(stream, target_class);
		stream.write(utf8ClassNameEntry(generated_class_name));
		stream.write(utf8ClassNameEntry(target_class.getName()));
		stream.write(utf8Entry(member_name));
		// Class 4 and name-and-type 12 form CP_TARGET_METHOD. An interface target needs the
		// InterfaceMethodref tag, or invokeinterface fails verification.
		stream.write(target_is_interface ? interfaceMethodEntry(4,12) : methodEntry(4,12));

		int index;

		// Only dynamic stubs have a target field.
		if(stub_type == STUB_DYNAMIC) {
			stream.write(target_cpoolEntries);
			index = 24;
		}
		else {
			index = 20;
		}

		// Write cpool entries for primitive type conversions.
		for(int i = 0; i < typeMap.length; i++) {
			if(typeMap[i]) {
				// The base index is recorded for each kind so convertToPrimitive and
				// convertFromPrimitive can find this block's class, method and constructor entries
				// at fixed offsets.
				cpoolWrapperIndex[i] = index;

				index = addCpoolEntriesForPrimitiveConversion(
					stream,
					index,
					wrapperClass[i],
					conversionMethod[i],
					conversionMethodSignature[i],
					wrapperConstructorDescriptor[i]
				);
			}
		}

		// Write cpool entries for required class casts.
		if(required_casts != null) {
			// These statics are read by getCastedClassInfoPoolIndex while the invoke code is
			// generated. The finally block clears the array again.
			_castedClasses = required_casts;
			_castedClassInfoPoolIndex = index;

			for(int i = 0; i < required_casts.length; i++) {
				index = addCpoolEntriesForClassCast(stream, index, required_casts[i]);
			}
		}

		stream.write(classinfo);
		stream.write(stub_type == STUB_DYNAMIC ? fields_target : fields_none);
		// methods_count is two bytes, and only the low byte varies: it is 2, or 3 with setTarget.
		stream.write(0); // Constant methods_count.
		stream.write(methods);
		stream.write(constructor);

		ByteArray invoke_code
		= createInvokeMethodCode(stub_type, parameters, return_type, target_is_interface);

		stream.write(invoke_methodHeader(invoke_code.length(), parameters_length, wideArguments(parameters)));
		stream.write(invoke_code);
		stream.write(invoke_methodFooter);

		if(stub_type == STUB_DYNAMIC) stream.write(setTarget_method);

		stream.write(attributes);

		}
		finally {
			_castedClasses = null; // Drop references to the cast classes.
		}
	}
}
